/*
 * Fixes one of the five MemoryCacheParams limits, so callers give the other four in the base
 * constructor's order with that one left out.
 */
package app.core;

import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Memory cache bounds given as total size, entry count, eviction queue size and largest entry; the
 * eviction queue's entry count is unbounded.
 */
public final class BoundedBitmapPool extends MemoryCacheParams {
    public BoundedBitmapPool(int maxCacheSize, int maxCacheEntries, int maxEvictionQueueSize, int maxCacheEntrySize) {
        super(maxCacheSize, maxCacheEntries, maxEvictionQueueSize, Integer.MAX_VALUE, maxCacheEntrySize);
    }
}

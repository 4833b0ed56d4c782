/*
 * Reference-counted LRU memory cache whose values travel as CloseableReference handles.
 * coldEntries holds every cached entry, and hotEntries holds the subset no client currently
 * references, which are the only eviction candidates. get and put hand out references that
 * increment an entry's refCount; closing one decrements it. When the count returns to zero, the
 * entry goes back to hotEntries, or its value is closed if it was already evicted. After each
 * operation, trim drops the oldest hot entries until limits from the periodically refreshed
 * MemoryCacheParams hold.
 */
package app.core;

import android.os.SystemClock;

import com.android.internal.util.Predicate;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.cache.ValueDescriptor;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class LruCache2<K, V> implements Cache<K, V> {
    // Minimum interval between two refreshes of the cache limits
    static final long maxAgeMillis = TimeUnit.MINUTES.toMillis(5);

    // All the cached entries, including those being hold by clients
    final SizedLruMap<K, Entry<K, V>> coldEntries;
    // The caches entries exposed for eviction
    final SizedLruMap<K, Entry<K, V>> hotEntries;

    /**
     * Measures a value in bytes; used for both the per-entry limit and both maps' running totals.
     */
    private final ValueDescriptor<V> sizeOf;

    /**
     * Queried at construction and then at most once per maxAgeMillis by updateSpec.
     */
    private final Supplier<MemoryCacheParams> sourceProvider;
    // The current spec being used to control cache limits
    protected MemoryCacheParams currentSpec;
    /**
     * Time of the last spec refresh, not of the last trim.
     */
    private long lastTrimTime;

    private final TrimPolicy trimPolicy;

    public LruCache2(ValueDescriptor<V> sizeOf,
            TrimPolicy trimPolicy,
            Supplier<MemoryCacheParams> sourceProvider) {
        this.sizeOf = sizeOf;
        // Both maps size an entry by the value behind its cache-owned reference, so their byte
        // totals can be subtracted in getTotalSize.
        hotEntries = new SizedLruMap<>(
                new ValueDescriptor<Entry<K, V>>() {
                    @Override
                    public int getSizeInBytes(Entry<K, V> entry) {
                        return sizeOf.getSizeInBytes(entry.value.get());
                    }
                });
        coldEntries = new SizedLruMap<>(
                new ValueDescriptor<Entry<K, V>>() {
                    @Override
                    public int getSizeInBytes(Entry<K, V> entry) {
                        return sizeOf.getSizeInBytes(entry.value.get());
                    }
                });

        this.trimPolicy = trimPolicy;
        this.sourceProvider = sourceProvider;
        this.currentSpec = sourceProvider.get();
        this.lastTrimTime = SystemClock.uptimeMillis();
    }

    @Override
    public final CloseableReference<V> put(final K key, CloseableReference<V> value ) {
        return putInternal(key, value);
    }

    private CloseableReference<V> putInternal(K key, CloseableReference<V> value) {
        if (key == null) {
            throw new NullPointerException();
        }
        if (value == null) {
            throw new NullPointerException();
        }
        updateSpec();
        CloseableReference<V> oldRef = null;
        CloseableReference<V> newRef = null;

        synchronized (this) {
            // Any existing entry for the key is dropped from both maps before the new one is
            // considered, even if the new value is then rejected.
            hotEntries.remove(key);
            Entry<K, V> oldEntry = coldEntries.remove(key);
            if (oldEntry != null) {
                markEvicted(oldEntry);
                // The old value is closed here only if no client holds it; otherwise the last
                // client's release closes it.
                oldRef = valueIfUnreferenced(oldEntry);
            }
            // A value that fails the limits is not cached, and the old entry stays removed.
            if (fitsLimits(value.get())) {
                Entry<K, V> newEntry = new Entry<K, V>(key, value);
                coldEntries.put(key, newEntry);
                // The returned handle holds one count, so the entry stays out of hotEntries and
                // cannot be trimmed until the caller closes it.
                newRef = acquire(newEntry);
            }
        }

        // Closing happens outside the lock so value release does not run while holding the cache
        // monitor.
        CloseableReference.closeSafely(oldRef);
        trim();

        return newRef;
    }

    private synchronized boolean fitsLimits(V value) {
        int sizeBytes;
        // Limits apply to in-use entries only. Example: maxCacheSize 100, 70 bytes in use, a
        // 40-byte value: 70 <= 60 fails and the put is rejected. The count test is the same as
        // in-use count + 1 <= maxCacheEntries.
        return (sizeBytes = sizeOf.getSizeInBytes(value)) <= currentSpec.maxCacheEntrySize && getTotalCount() <= currentSpec.maxCacheEntries - 1 && getTotalSize() <= currentSpec.maxCacheSize - sizeBytes;
    }

    @Override
    public final CloseableReference<V> get(final K key) {
        if (key == null) {
            throw new NullPointerException();
        }

        CloseableReference<V> ref = null;
        synchronized (this) {
            // A hit leaves the eviction queue because the reference about to be acquired must keep
            // the entry alive.
            hotEntries.remove(key);
            Entry<K, V> entry = coldEntries.get(key);
            if (entry != null) {
                ref = acquire(entry);
            }
        }
        updateSpec();
        trim();
        return ref;
    }

    /**
     * Increments refCount and wraps the cache's value in a new handle whose releaser reverses the
     * count. addRef throws if the entry was already evicted, which cannot happen for an entry
     * still in coldEntries.
     */
    private synchronized CloseableReference<V> acquire(final Entry<K, V> entry) {
        addRef(entry);
        return CloseableReference.of(
                entry.value.get(), new ResourceReleaser<V>() {
                    @Override
                    public void release(V value) {
                        if (entry == null) {
                            throw new NullPointerException();
                        }
                        CloseableReference<V> oldRef;
                        synchronized (LruCache2.this) {
                            releaseRef(entry);
                            // At zero references, a live entry becomes an eviction candidate
                            // again, while an evicted one yields its value to be closed on the
                            // next line.
                            removeIfUnused(entry);
                            oldRef = valueIfUnreferenced(entry);
                        }
                        CloseableReference.closeSafely(oldRef);
                        updateSpec();
                        trim();
                    }
                });
    }

    /**
     * Returns true when the entry was placed back in hotEntries; entries that are evicted or still
     * referenced are left alone.
     */
    private synchronized boolean removeIfUnused(Entry<K, V> entry) {
        if (!entry.evicted && entry.refCount == 0) {
            hotEntries.put(entry.key, entry);
            return true;
        }
        return false;
    }

    @Override
    public final int removeAll(Predicate<K> predicate) {
        ArrayList<Entry<K, V>> matchedHotEntries;
        ArrayList<Entry<K, V>> matchedColdEntries;
        synchronized (this) {
            matchedHotEntries = hotEntries.removeAll(predicate);
            matchedColdEntries = coldEntries.removeAll(predicate);
            // Only cold entries are marked, since every hot entry is also cold; a referenced one
            // is closed later by its last release.
            markAllEvicted(matchedColdEntries);
        }
        releaseEvicted(matchedColdEntries);
        // removed entries are not reported
        for (Entry<K, V> entry : matchedHotEntries) {
        }
        updateSpec();
        trim();
        // Counts every entry removed, hot ones included.
        return matchedColdEntries.size();
    }

    @Override
    public final synchronized boolean hasMatching(Predicate<K> predicate) {
        ArrayList<Entry<K, V>> matchedColdEntries = coldEntries.getMatching(predicate);
        return !matchedColdEntries.isEmpty();
    }

    private synchronized void updateSpec() {
        // Refreshes the spec only when maxAgeMillis (five minutes) has passed since the last
        // refresh.
        if (lastTrimTime + maxAgeMillis > SystemClock.uptimeMillis()) {
            return;
        }
        lastTrimTime = SystemClock.uptimeMillis();
        this.currentSpec = sourceProvider.get();
    }

    private void trim() {
        ArrayList<Entry<K, V>> matchedColdEntries;
        synchronized (this) {
            // Example: maxCacheEntries 10, 7 in use, maxEvictionQueueEntries 5 gives a count limit
            // of 3, so a queue of 4 loses its oldest entry.
            final int countLimit = Math.min(currentSpec.maxEvictionQueueEntries, currentSpec.maxCacheEntries - getTotalCount());
            final int sizeLimit = Math.min(currentSpec.maxEvictionQueueSize, currentSpec.maxCacheSize - getTotalSize());
            matchedColdEntries = collectEvictions(countLimit, sizeLimit);
            markAllEvicted(matchedColdEntries);
        }
        releaseEvicted(matchedColdEntries);
        // evicted entries are not reported
        if (matchedColdEntries != null) {
            for (Entry<K, V> entry : matchedColdEntries) {
            }
        }
    }

    private synchronized ArrayList<Entry<K, V>> collectEvictions(
            final int countLimit,
            final int sizeLimit) {
        // A negative limit, with usage already over the cap, is clamped to zero, which empties the
        // whole queue.
        final int maxViableCount = Math.max(countLimit, 0);
        final int maxViableSize = Math.max(sizeLimit, 0);
        if (hotEntries.getCount() <= maxViableCount &&
                hotEntries.getSizeInBytes() <= maxViableSize) {
            // Returning null means nothing is evicted; releaseEvicted and markAllEvicted both
            // accept null.
            return null;
        }
        ArrayList<Entry<K, V>> matchedEntries = new ArrayList<Entry<K, V>>();
        while (hotEntries.getCount() > maxViableCount ||
                hotEntries.getSizeInBytes() > maxViableSize) {
            // Takes the first key in SizedLruMap order; every hot key also exists in coldEntries,
            // so the removed entry is never null.
            final K key = hotEntries.getFirstKey();
            hotEntries.remove(key);
            matchedEntries.add(coldEntries.remove(key));
        }
        return matchedEntries;
    }

    private void releaseEvicted(ArrayList<Entry<K, V>> entries) {
        if (entries == null) {
            return;
        }
        for (Entry<K, V> entry : entries) {
            CloseableReference<V> ref = valueIfUnreferenced(entry);
            CloseableReference.closeSafely(ref);
        }
    }

    private synchronized void markAllEvicted(ArrayList<Entry<K, V>> entries) {
        if (entries == null) {
            return;
        }
        for (Entry<K, V> entry : entries) {
            markEvicted(entry);
        }
    }

    /**
     * Each entry is evicted at most once; a second mark throws.
     */
    private synchronized void markEvicted(Entry<K, V> entry) {
        if (entry == null) {
            throw new NullPointerException();
        }
        if (entry.evicted) {
            throw new IllegalStateException();
        }
        entry.evicted = true;
    }

    private synchronized void addRef(final Entry<K, V> entry) {
        if (entry == null) {
            throw new NullPointerException();
        }
        if (entry.evicted) {
            throw new IllegalStateException();
        }
        entry.refCount++;
    }

    private synchronized void releaseRef(Entry<K, V> entry) {
        if (entry == null) {
            throw new NullPointerException();
        }
        if (!(entry.refCount > 0)) {
            throw new IllegalStateException();

        }
        entry.refCount--;
    }

    /**
     * Returns the cache's own reference only when the entry is both evicted and unreferenced; the
     * caller then closes it.
     */
    private synchronized CloseableReference<V> valueIfUnreferenced(Entry<K, V> entry) {
        if (entry == null) {
            throw new NullPointerException();
        }
        boolean evictedButUnreferencedEntry = entry.evicted && entry.refCount == 0;
        return evictedButUnreferencedEntry ? entry.value : null;
    }

    public interface TrimPolicy {
    }
    /**
     * Cold minus hot gives the entries clients currently hold; getTotalSize does the same for
     * bytes.
     */
    private synchronized int getTotalCount() {
        return coldEntries.getCount() - hotEntries.getCount();
    }

    private synchronized int getTotalSize() {
        return coldEntries.getSizeInBytes() - hotEntries.getSizeInBytes();
    }

    static final class Entry<K, V> {
        public final LinkedNode<K> node;
        public final K key;
        public final CloseableReference<V> value;
        public boolean evicted;
        public int refCount;

        Entry(K key, CloseableReference<V> value) {
            if (key == null) {
                throw new NullPointerException();
            }
            this.key = key;
            // The entry keeps its own clone, so the caller still owns and must close the reference
            // it passed in; a closed reference gives null and is rejected.
            CloseableReference<V> validRef = CloseableReference.cloneOrNull(value);
            if (validRef == null) {
                throw new NullPointerException();
            }
            this.value = validRef;
            this.refCount = 0;
            this.evicted = false;
            this.node = null;
        }
    }

    public interface LinkedNode<K> {
    }


}

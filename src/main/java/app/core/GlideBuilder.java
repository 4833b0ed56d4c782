/*
 * A mutable set of parts with package access; callers assign the fields directly, since there are
 * no setters.
 */
package app.core;

import android.content.Context;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;

import java.util.concurrent.ExecutorService;

/**
 * The parts Glide.getInstance builds the loader from; a part left null gets its default there.
 */
final class GlideBuilder {
    final Context context;
    ExecutorService sourceService;
    ExecutorService diskCacheService;
    BitmapPool bitmapPool;
    MemoryCache memoryCache;
    DiskCache.Factory diskCacheFactory;
    Engine engine;
    DecodeFormat decodeFormat;

    GlideBuilder(Context context) {
        // Only the application context is kept, so the builder never holds on to an activity past
        // its life.
        this.context = context.getApplicationContext();
    }
}

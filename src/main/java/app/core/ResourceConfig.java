/*
 * Bundles the resources, main-thread dispatcher, cache manager and background executor into one
 * holder. Its fields are package-private and set in the constructor, and the BackgroundExecutor
 * argument is stored as a plain Executor.
 */
package app.core;

import android.content.res.Resources;

import java.util.concurrent.Executor;

public final class ResourceConfig {
    Resources resources;
    MainThreadDispatcher mainThread;
    Executor executor;
    ResourceCacheManager cacheManager;

    public ResourceConfig(Resources resources,
                          MainThreadDispatcher mainThread,
                          ResourceCacheManager cacheManager,
                          BackgroundExecutor executor) {
        this.resources = resources;
        this.mainThread = mainThread;
        this.cacheManager = cacheManager;
        this.executor = executor;
    }
}

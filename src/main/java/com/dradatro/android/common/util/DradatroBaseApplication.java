/*
 * Base application that publishes itself as a static singleton, runs a subclass-supplied
 * configurator once, then registers two activity lifecycle callbacks. The memory callbacks pass
 * the system's trim and low-memory signals on to the image loader's memory cache and bitmap pool.
 * Two static methods switch a shared tracking flag on AppSession's state, creating that state
 * first if needed.
 */
package com.dradatro.android.common.util;

import android.app.Application;
import android.support.multidex.MultiDexApplication;

import app.core.ActivityLifecycleRouter;
import app.core.ActivityLifecycleTracker;
import app.core.AppEnvironment;
import app.core.AppLifecycleHandler;
import app.core.AppState;
import app.core.AppSession;
import app.core.ForegroundTracker;
import app.core.Glide;
import app.core.MemoryGuard;

public abstract class DradatroBaseApplication
extends MultiDexApplication {
    private static volatile DradatroBaseApplication instance;
    private boolean initialized = false;
    public ForegroundTracker appInitializer;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleTracker();
    private ActivityLifecycleRouter sessionTracker;

    public static DradatroBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before initialize, so getInstance already returns this application while the
        // configurator runs.
        instance = this;
        this.initialized = false;
        this.appInitializer = new ForegroundTracker(this);
        // Subclass configuration runs before AppEnvironment's configuration is read on the next
        // line.
        this.initialize();
        this.sessionTracker = new ActivityLifecycleRouter(AppEnvironment.getInstance().configuration.getLifecycleProvider());
        this.registerActivityLifecycleCallbacks(this.sessionTracker);
        this.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide imageLoader = Glide.getInstance(this);
        // Both memory callbacks check they run on the main thread first, then shrink or clear the
        // image cache and bitmap pool.
        MemoryGuard.checkMainThread();
        imageLoader.memoryCache.trimMemory(level);
        imageLoader.bitmapPool.trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide imageLoader = Glide.getInstance(this);
        MemoryGuard.checkMainThread();
        imageLoader.memoryCache.clearMemory();
        imageLoader.bitmapPool.clearMemory();
    }

    public static void enableTracking() {
        try {
            // Both tracking switches create AppState on first use, so they work before anything
            // else has set up the session. Only enableTracking catches exceptions, and it prints
            // them.
            if (AppSession.instance == null) {
                AppSession.instance = new AppState();
            }
            AppSession.instance.trackingDisabled.set(false);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void disableTracking() {
        if (AppSession.instance == null) {
            AppSession.instance = new AppState();
        }
        AppSession.instance.trackingDisabled.set(true);
    }

    @Override
    public void onTerminate() {
        instance = null;
        this.unregisterActivityLifecycleCallbacks(this.sessionTracker);
        super.onTerminate();
    }

    private synchronized void initialize() {
        // The flag together with synchronized makes repeat calls on this instance return without
        // configuring again. onCreate resets the flag to false just before its own call.
        if (this.initialized) return;
        this.initialized = true;

        AppLifecycleHandler appLifecycleHandler;
        appLifecycleHandler = this.createProjectConfigurator();
        appLifecycleHandler.configure(this);
    }

    public abstract AppLifecycleHandler createProjectConfigurator();
}

/*
 * The lifecycle steps a listener receives, without saved state: the router drops
 * savedInstanceState on creation and forwards no save-state step.
 */
package app.core;

import android.app.Activity;

/**
 * The activity lifecycle events a part of the app follows; ActivityLifecycleRouter hands the
 * application's callbacks to one.
 */
public interface ActivityLifecycleListener {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}

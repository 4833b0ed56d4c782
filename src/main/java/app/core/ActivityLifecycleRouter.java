/*
 * Turns the platform's activity callbacks into calls on a single ActivityLifecycleListener. Each
 * step is passed on unchanged with only the activity, so one registered router serves one listener
 * for every activity of the process.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered with the Application: passes every activity's lifecycle to one listener.
 */
public class ActivityLifecycleRouter implements Application.ActivityLifecycleCallbacks {
    private final ActivityLifecycleListener listener;

    public ActivityLifecycleRouter(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The saved state is not passed on; the listener sees only the activity.
        listener.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        listener.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        listener.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        listener.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        listener.onActivityStopped(activity);
    }

    /**
     * The listener has no save-state method, so this step is dropped.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        listener.onActivityDestroyed(activity);
    }
}

/*
 * No-op ActivityLifecycleListener: every lifecycle hook has an empty body, so an instance can be
 * registered wherever a listener is required without reacting to any activity event.
 */
package app.core;

import android.app.Activity;

public final class EmptyActivityCallbacks implements ActivityLifecycleListener {
    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityCreated(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}

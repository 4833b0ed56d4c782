/*
 * One call that registers HockeyApp's MetricsManager with the application and the app id.
 */
package app.core;

import android.app.Application;

import net.hockeyapp.android.metrics.MetricsManager;

/**
 * Sets up HockeyApp's user metrics (sessions and users) for the app, beside the crash reports.
 */
public final class HockeyAppCrashHandler {
    public static void setup(Application application, String appId) {
        MetricsManager.register(application, appId);
    }
}

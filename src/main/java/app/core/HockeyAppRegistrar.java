/*
 * Passes the application, app id and listener straight to CrashManager.register; the listener
 * decides how stored reports are handled.
 */
package app.core;

import android.app.Application;

import net.hockeyapp.android.CrashManager;

/**
 * Registers HockeyApp's crash manager: it installs the crash handler and sends the reports left by
 * earlier crashes.
 */
public final class HockeyAppRegistrar {
    public static void register(Application application, String appId, HockeyCrashListener listener) {
        CrashManager.register(application, appId, listener);
    }
}

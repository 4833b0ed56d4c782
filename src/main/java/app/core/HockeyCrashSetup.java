/*
 * Log.ASSERT is Android's highest log priority, so HockeyLog prints nothing below it.
 */
package app.core;

import android.util.Log;

import net.hockeyapp.android.utils.HockeyLog;

/**
 * Prepares HockeyApp before its managers register: like Apptimize and the server API at start,
 * it logs nothing.
 */
public final class HockeyCrashSetup {
    public static void init() {
        HockeyLog.setLogLevel(Log.ASSERT);
    }
}

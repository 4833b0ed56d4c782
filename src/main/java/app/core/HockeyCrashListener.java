/*
 * Differs from CrashManagerListener only by returning true from shouldAutoUploadCrashes; the
 * application passed in is not kept.
 */
package app.core;

import android.app.Application;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Crash reports are registered with the application's context, where no dialog can ask the user:
 * reports found at start are sent without asking.
 */
public final class HockeyCrashListener extends CrashManagerListener {
    public HockeyCrashListener(Application application) {
    }

    @Override
    public final boolean shouldAutoUploadCrashes() {
        return true;
    }
}

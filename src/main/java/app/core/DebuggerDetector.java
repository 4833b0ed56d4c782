/*
 * Asks android.os.Debug on each call whether a debugger is connected; nothing is cached.
 */
package app.core;

import android.content.Context;
import android.os.Debug;

/**
 * Tamper detection: a debugger attached to the app's process.
 */
public final class DebuggerDetector {
    public static boolean isDebuggerAttached(Context context) {
        return Debug.isDebuggerConnected();
    }
}

/*
 * Runs a LaunchTask, built from the application context and the long, through instrumented
 * AsyncTask execution; a null context skips it.
 */
package app.core;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public final class AsyncLauncher {
    public static void launch(long j, Context context) {
        if (context != null) {
            AsyncTaskInstrumentation.execute(new LaunchTask(context.getApplicationContext(), j), new Void[0]);
        }
    }
}

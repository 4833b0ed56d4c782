/*
 * Tracks whether the app is in the background and switches tracking on DradatroBaseApplication to
 * match. onActivityStarted counts starts, disables tracking when the app comes back from the
 * background, and cancels any pending handler message with what 0.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dradatro.android.common.util.DradatroBaseApplication;

public final class ForegroundTracker
{
    public int startCount = 0;
    public Activity activity;

    public Handler handler;

    private DradatroBaseApplication application;

    boolean isBackground = true;

    public ForegroundTracker(DradatroBaseApplication application)
    {
        this.handler = new Handler(new Handler.Callback()
        {
            @Override
            public final boolean handleMessage(Message msg)
            {
                // Any message that reaches the handler marks the app as background. Tracking is
                // re-enabled only if an activity reference was set after the last start cleared
                // it.
                ForegroundTracker.this.isBackground = true;

                if (ForegroundTracker.this.activity != null)
                {
                    DradatroBaseApplication.enableTracking();
                    ForegroundTracker.this.activity = null;
                }

                return true;
            }
        });

        this.application = application;
    }

    public final void onActivityStarted()
    {
        ++this.startCount;

        if (this.isBackground)
        {
            DradatroBaseApplication.disableTracking();
        }
        this.handler.removeMessages(0);
        this.activity = null;

        this.isBackground = false;
    }
}

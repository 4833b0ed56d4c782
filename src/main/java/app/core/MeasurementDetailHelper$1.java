package app.core;

import android.app.Activity;
import android.app.Dialog;

import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;

/**
 * Dismiss handler for the rating prompt: it clears the prompt flag and then sets it again. It
 * closes the dialog only when that is allowed, then finishes the activity.
 */
public final class MeasurementDetailHelper$1 implements MessageDialog.DialogDismissListener
{
    final int index;
    final Activity activity;
    final boolean finishActivity;

    public MeasurementDetailHelper$1(int index, MeasurementDetailActivity activity1)
    
    { this.index = index;
        this.activity = activity1;
        finishActivity = true;
    }

    @Override
    public final void onDismiss(MessageDialog dialog)
    {
        if (AppSession.preferences == null)
        {
            AppSession.preferences = new AppPreferences2();

        }
        // The flag ends up true, because line 655 overwrites this value.
        AppSession.preferences.ratingPromptShown.set(false);
        if (AppSession.preferences == null)
        {
            AppSession.preferences = new AppPreferences2();
        }
        AppSession.preferences.ratingPromptShown.set(true);

        // dismiss only while the activity is alive and the dialog is visible
        Activity owner = activity;
        Dialog shownDialog = dialog.dialog;
        // Dismissing a dialog whose window is gone can throw IllegalArgumentException. That
        // exception is swallowed.
        if (owner != null && !owner.isFinishing() && shownDialog != null && shownDialog.isShowing())
        {
            try
            {
                shownDialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
            }
        }

        // finishActivity is always true here, so a live activity is always finished.
        if (finishActivity && !activity.isFinishing())
        {
            activity.finish();
        }
    }
}

package app.core;

import android.app.Activity;
import android.app.Dialog;

import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;

import java.util.Date;

/**
 * Link handler for the rating prompt: it records when the user turned the prompt down, closes the
 * dialog and finishes the activity.
 */
public final class MeasurementDetailHelper$5 implements MessageDialog.LinkClickListener
{
    final int index;
    final Activity activity;
    final boolean finishActivity;

    public MeasurementDetailHelper$5(int index, MeasurementDetailActivity activity1)
    
    { this.index = index;
        this.activity = activity1;
        finishActivity = true;
    }

    @Override
    public final void onLinkClick(MessageDialog dialog)
    {
        if (AppSession.preferences == null)
        {
            AppSession.preferences = new AppPreferences2();
        }
        AppSession.preferences.ratingDismissedTime.set(Long.valueOf(new Date().getTime()));

        // dismiss only while the activity is alive and the dialog is visible
        Activity owner = activity;
        Dialog shownDialog = dialog.dialog;
        // Same dismissal guard as the other handlers. The activity is then always finished,
        // because finishActivity is fixed to true.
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

        if (finishActivity && !activity.isFinishing())
        {
            activity.finish();
        }
    }
}

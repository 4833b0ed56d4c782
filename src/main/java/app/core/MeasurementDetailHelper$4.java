package app.core;

import android.app.Activity;
import android.app.Dialog;

import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;

import java.util.Date;

/**
 * Confirm handler for the rating prompt: it records when the user confirmed and at which version
 * code. Then it opens the market page and finishes the activity.
 */
public final class MeasurementDetailHelper$4 implements MessageDialog.DialogCallback
{
    final int index;
    final Activity activity;
    final boolean finishActivity;

    public MeasurementDetailHelper$4(int index, MeasurementDetailActivity activity1)
    
    { this.index = index;
        this.activity = activity1;
        finishActivity = true;
    }

    @Override
    public final void onClick(MessageDialog dialog)
    {
        if (AppSession.preferences == null)
        {
            AppSession.preferences = new AppPreferences2();
        }
        AppPreferences2 ratingPreferences = AppSession.preferences;
        ratingPreferences.ratingConfirmedTime.set(Long.valueOf(new Date().getTime()));
        ratingPreferences.ratingPromptShown.set(false);
        // Records the version code, so the prompt can be tied to the build the user rated.
        ratingPreferences.ratingVersionCode.set(Integer.valueOf(AppEnvironment.getInstance().version.versionCode));

        // dismiss only while the activity is alive and the dialog is visible
        Activity owner = activity;
        Dialog shownDialog = dialog.dialog;
        // Closes the dialog only when the owning activity is still running and the dialog is
        // showing. The IllegalArgumentException that dismiss can throw is swallowed.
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

        CommonUtils.openUrl(activity, AppEnvironment.getInstance().configuration.getAppMarketUrl(), null);

        if (finishActivity && !activity.isFinishing())
        {
            activity.finish();
        }
    }
}

/*
 * Decides when the app-rating prompt is due and shows it on the measurement detail screen.
 * isRatingPromptDue reads three values in the shared AppState, and each of the dialog's three
 * callbacks writes one of them, so once any answer is given the check returns false. Both methods
 * create AppSession.preferences on demand, so callers need not initialize it first.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;

import java.util.Date;

/**
 * Shows the rating prompt on the detail screen; each of its three answers records the user's
 * choice, closes the dialog and finishes the activity.
 */
public final class MeasurementDetailHelper extends BaseHelper
{
    /**
     * Sessions stored before the rating prompt is offered.
     */
    static final int RATING_PROMPT_SESSIONS = 5;

    /**
     * Whether the prompt is due: enough sessions stored and the user has neither rated, declined
     * nor put it off.
     */
    public static boolean isRatingPromptDue(int sessionCount)
    {
        if (AppSession.preferences == null)
        {
            AppSession.preferences = new AppState();
        }
        AppState ratingPreferences = AppSession.preferences;
        // Example: with 5 stored sessions, the shown flag false and both timestamps 0, the prompt
        // is due; 4 sessions, or any nonzero timestamp, make it not due.
        return sessionCount >= RATING_PROMPT_SESSIONS
                && !ratingPreferences.ratingPromptShown.get().booleanValue()
                && ratingPreferences.ratingConfirmedTime.get().longValue() == 0L
                && ratingPreferences.ratingDismissedTime.get().longValue() == 0L;
    }

    /**
     * Builds the message view with a title, a message and three button labels, and attaches one
     * callback per answer. It then adds the view to the dialog's flipper and shows it; the
     * returned wrapper still holds the live dialog.
     */
    public static MessageDialog showRatingPrompt(final int index, final MeasurementDetailActivity activity1)
    {
        MessageDialog messageDialog = new MessageDialog(activity1);
        messageDialog.view = messageDialog.createMessageView(activity1.getString(R.string.rating_prompt_title),
                activity1.getString(R.string.rating_prompt_message), activity1.getString(R.string.rating_prompt_rate),
                activity1.getString(R.string.rating_prompt_later), activity1.getString(R.string.rating_prompt_never), 0,
                new MessageDialog.DialogCallback()
                {
                    final Activity activity = activity1;
                    final boolean finishActivity = true;

                    @Override
                    public final void onClick(MessageDialog dialog)
                    {
                        if (AppSession.preferences == null)
                        {
                            AppSession.preferences = new AppState();
                        }
                        AppState ratingPreferences = AppSession.preferences;
                        // A nonzero confirmation time alone is enough to stop isRatingPromptDue
                        // from returning true again.
                        ratingPreferences.ratingConfirmedTime.set(Long.valueOf(new Date().getTime()));
                        ratingPreferences.ratingPromptShown.set(false);
                        // Stores the version code that was current when the user chose to rate.
                        ratingPreferences.ratingVersionCode.set(Integer.valueOf(AppEnvironment.getInstance().version.versionCode));

                        // dismiss only while the activity is alive and the dialog is visible
                        Activity owner = activity;
                        Dialog shownDialog = dialog.dialog;
                        if (owner != null && !owner.isFinishing() && shownDialog != null && shownDialog.isShowing())
                        {
                            try
                            {
                                // Dismissing a dialog whose window is already detached throws
                                // IllegalArgumentException; it is ignored because the activity is
                                // finished next anyway.
                                shownDialog.dismiss();
                            }
                            catch (IllegalArgumentException e)
                            {
                            }
                        }

                        // The store page is opened with the activity as context, before finish is
                        // called on it.
                        CommonUtils.openUrl(activity, AppEnvironment.getInstance().configuration.getAppMarketUrl(), null);

                        // finishActivity is always true here, so the detail screen closes after
                        // every answer unless it is already finishing.
                        if (finishActivity && !activity.isFinishing())
                        {
                            activity.finish();
                        }
                    }
                },
                new MessageDialog.DialogDismissListener()
                {
                    final Activity activity = activity1;
                    final boolean finishActivity = true;

                    @Override
                    public final void onDismiss(MessageDialog dialog)
                    {
                        if (AppSession.preferences == null)
                        {
                            AppSession.preferences = new AppState();

                        }
                        // The flag ends up true after these two writes, which keeps
                        // isRatingPromptDue false after this answer; no timestamp is recorded.
                        AppSession.preferences.ratingPromptShown.set(false);
                        if (AppSession.preferences == null)
                        {
                            AppSession.preferences = new AppState();
                        }
                        AppSession.preferences.ratingPromptShown.set(true);

                        // dismiss only while the activity is alive and the dialog is visible
                        Activity owner = activity;
                        Dialog shownDialog = dialog.dialog;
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
                },
                new MessageDialog.LinkClickListener()
                {
                    final Activity activity = activity1;
                    final boolean finishActivity = true;

                    @Override
                    public final void onLinkClick(MessageDialog dialog)
                    {
                        if (AppSession.preferences == null)
                        {
                            AppSession.preferences = new AppState();
                        }
                        // Records the decline time; while it stays nonzero, the check in
                        // isRatingPromptDue never reports the prompt as due.
                        AppSession.preferences.ratingDismissedTime.set(Long.valueOf(new Date().getTime()));

                        // dismiss only while the activity is alive and the dialog is visible
                        Activity owner = activity;
                        Dialog shownDialog = dialog.dialog;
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
                });
        // The message count is raised and the view added to the flipper before show is called, so
        // the dialog opens with this message already present.
        messageDialog.dialog.messageCount++;
        messageDialog.dialog.viewFlipper.addView(messageDialog.view);
        messageDialog.dialog.show();
        return messageDialog;
    }
}

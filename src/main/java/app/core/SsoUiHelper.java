/*
 * Handles the login state for one activity. ensureLoggedIn checks the session, the device account
 * and the pending-update flag in a fixed order, and then either sends the user to the configured
 * login activity, shows a relogin dialog and logs out, or lets the caller continue. The class also
 * shows a custom "logged in as" snackbar on the anchor view; the constructor schedules it once
 * after a fresh login, and dismissSnackbarOnTouch closes it when the user touches outside it. The
 * snackbar, the time it was shown and the host activity are shared between these methods.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import com.dradatro.android.heartrate.R;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.common.sso.ui.NotYouActivity;

public final class SsoUiHelper {
    Activity activity;
    Snackbar snackbar;
    /**
     * Only positive values are applied to the snackbar content, so the initial -1 leaves the
     * layout's bottom margin unset.
     */
    private int bottomMargin = -1;
    private View anchorView;
    /**
     * Holds the wall-clock time in milliseconds at which the snackbar was shown;
     * dismissSnackbarOnTouch uses it for a 1500 ms grace period.
     */
    private long snackbarShownAt;

    public SsoUiHelper(AppCompatActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.bottomMargin = -1;
        // The handler's loggedIn flag is used up here: the snackbar is scheduled, and the flag is
        // cleared right away, so helpers created later do not show it again. Nothing is scheduled
        // when there is no anchor view.
        if (DeviceAccountHandler.getInstance(activity).loggedIn && anchorView != null) {
            final Activity hostActivity = this.activity;
            anchorView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The activity is checked again when the delayed task runs, because it may
                    // have started finishing during the 1000 ms delay.
                    if (hostActivity != null && !hostActivity.isFinishing()) {
                        SsoUiHelper.this.showLoggedInAsSnackbar();
                    }
                }
            }, 1000);
            DeviceAccountHandler.getInstance(activity).loggedIn = false;
        }
    }

    /**
     * Returns false whenever it redirected, logged out or showed the relogin dialog. The last
     * branch can start the login activity and finish the host yet still return true.
     */
    public final boolean ensureLoggedIn(boolean showLogoutDialogIfLoginExpired) {
        // The login activity is launched here only when the caller asks for it and no login is
        // connected.
        if (showLogoutDialogIfLoginExpired && !UserSession.getInstance().isAnyLoginConnected()) {
            Logger.forTag("SsoUiHelper").log("trying to launch login activity!");
            Activity activity = this.activity;
            Intent intent = new Intent(activity, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getLoginClass());
            // NEW_TASK | CLEAR_TASK | NO_ANIMATION
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            activity.finish();
            return false;
        } else if (UserSession.getInstance().isAnyLoginConnected() && !DeviceAccountHandler.getInstance(this.activity).accountExists()) {
            new UserHelper();
            UserHelper.logoutFromActivity(this.activity);
            Logger.forTag("SsoUiHelper").log("trying to launch login activity!");
            Activity activity = this.activity;
            Intent intent = new Intent(activity, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getLoginClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            activity.finish();
            return false;
        } else if (DeviceAccountHandler.getInstance(this.activity).hasPendingUpdate) {
            Activity activity = this.activity;
            if (activity != null && !activity.isFinishing()) {
                int titleId = R.string.credentials_changed_relogin_title;
                int messageId = R.string.credentials_changed_relogin_message;
                // login type 2 is the Facebook login
                if (UserSession.getInstance().loginType.get().equals(2)) {
                    titleId = R.string.facebook_login_expired;
                    messageId = R.string.facebook_relogin_message;
                }
                // The default title and message are for changed credentials; the Facebook check
                // above swaps in the expired-login strings.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId).setCancelable(false);
                builder.setPositiveButton(R.string.ok, new LoginDialogClickListener(activity));
                // Any exception thrown while showing the dialog is printed, and the flag reset and
                // logout below still run.
                try {
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The logout runs straight away, without waiting for the dialog, and the flag is
            // cleared first so the next call does not repeat the dialog.
            Logger.forTag("SsoUiHelper").log("Login expired! Logging out user...");
            DeviceAccountHandler.getInstance(activity).hasPendingUpdate = false;
            new UserHelper();
            UserHelper.logoutUser(activity);
            return false;
        } else if (SsoStateChecks.isOldDeviceAccount(this.activity)) {
            Logger.forTag("SsoUiHelper").log("SsoUiHelper > ensureValidLoginStateWhenLoginIsNotMandatory > user is logged in with old device account");
            new UserHelper();
            UserHelper.logoutFromActivity(this.activity);
            Activity activity = this.activity;
            Intent intent = new Intent(activity, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getLoginClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            activity.finish();
            return false;
        } else {
            // This branch starts login only when a device account exists and no login is
            // connected, which here means showLogoutDialogIfLoginExpired was false. For example,
            // with the flag false, no login and an existing account, the login screen starts and
            // the method still returns true.
            if (DeviceAccountHandler.getInstance(this.activity).accountExists() && !UserSession.getInstance().isAnyLoginConnected()) {
                Logger.forTag("SsoUiHelper").log("SsoUiHelper > try to login a user who used 'Remind me later' before");
                Activity activity = this.activity;
                Intent intent = new Intent(activity, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getLoginClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                activity.finish();
            }
            return true;
        }
    }

    public final void showLoggedInAsSnackbar() {
        // A duration of -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays until it is
        // dismissed in code.
        this.snackbar = Snackbar.make(this.anchorView, "", -2);
        final Snackbar.SnackbarLayout view = (Snackbar.SnackbarLayout) this.snackbar.getView();
        // The transparent background and the hidden default text leave only the inflated custom
        // view visible.
        view.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transparent));
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        // This hides the default text, while the custom view is inserted at index 0.
        if (textView != null) {
            textView.setVisibility(View.INVISIBLE);
        }
        // The view is inflated with no parent, so its layout params are set explicitly further
        // down.
        final View loggedInView = LayoutInflater.from(this.activity).inflate(R.layout.view_logged_in_as, null);
        loggedInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Tapping the view opens NotYouActivity and reports a tracking event, then
                // dismisses the snackbar after 500 ms if it is still shown.
                SsoUiHelper.this.activity.startActivity(new Intent(SsoUiHelper.this.activity, NotYouActivity.class));
                AppEnvironment.getInstance().configuration.getTrackingReporter().trackEvent(SsoUiHelper.this.activity, "sso_login", "not_you_tapped", null, null);
                loggedInView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        SsoUiHelper ssoUiHelper = SsoUiHelper.this;
                        if (ssoUiHelper.snackbar != null && ssoUiHelper.snackbar.isShown()) {
                            SsoUiHelper.this.snackbar.dismiss();
                        }
                    }
                }, 500);
            }
        });
        ImageView imageView = (ImageView) loggedInView.findViewById(R.id.view_logged_in_as_image);
        boolean activityAlive;
        // Activity.isDestroyed exists only from API 17, so older devices always count as alive;
        // the avatar is loaded only when the activity is alive.
        if (Build.VERSION.SDK_INT < 17 || !this.activity.isDestroyed()) {
            activityAlive = true;
        } else {
            activityAlive = false;
        }
        if (activityAlive) {
            AvatarLoader.load(this.activity, imageView);
        }
        if (AppEnvironment.getInstance().configuration.isUserPremiumUser()) {
            ((ImageView) loggedInView.findViewById(R.id.view_logged_in_as_premium_image)).setVisibility(View.VISIBLE);
        }
        ((TextView) loggedInView.findViewById(R.id.view_logged_in_as_label)).setText(this.activity.getString(R.string.sso_not_you_logged_in_as_label, new Object[]{UserSession.getInstance().firstName.get()}));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (this.bottomMargin > 0) {
            layoutParams.bottomMargin = this.bottomMargin;
        }
        loggedInView.setLayoutParams(layoutParams);
        // Index 0 puts the custom view ahead of the snackbar's own text and action views.
        view.addView(loggedInView, 0);
        // The time is recorded just before show so that the grace period starts when the snackbar
        // appears.
        this.snackbarShownAt = System.currentTimeMillis();
        this.snackbar.show();
    }

    /**
     * Dismisses the snackbar only if it is shown, more than 1500 ms have passed, the action is 0
     * (ACTION_DOWN), and the touch lies outside the snackbar. For example, if it was shown at
     * 10000, a touch at 11200 is ignored, and an outside touch at 11600 dismisses it.
     */
    public final void dismissSnackbarOnTouch(MotionEvent event) {
        boolean snackbarShown;
        boolean shownLongEnough;
        if (this.snackbar != null && this.snackbar.isShown()) {
            snackbarShown = true;
        } else {
            snackbarShown = false;
        }
        if (snackbarShown) {
            if (((double) (this.snackbarShownAt + 1500)) < ((double) System.currentTimeMillis())) {
                shownLongEnough = true;
            } else {
                shownLongEnough = false;
            }
            if (shownLongEnough && event.getAction() == 0) {
                Rect rect = new Rect();
                this.snackbar.getView().getGlobalVisibleRect(rect);
                // Raw coordinates are screen-based, which matches the global visible rect they are
                // tested against.
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    this.snackbar.dismiss();
                    Logger.forTag("SsoUiHelper").log("onTouchEventDispatched: snackbar dismiss because of touch after: " + (System.currentTimeMillis() - this.snackbarShownAt) + " ms");
                }
            }
        }
    }
}

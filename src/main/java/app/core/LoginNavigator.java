/*
 * Sets RESULT_OK on the finishing login activity and optionally opens the configured main
 * activity; a static helper hands pending registration steps to the benefits screen.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.android.common.ui.activities.RegistrationBenefitsActivity;

/**
 * Where the app goes once the login screen is done.
 */
public final class LoginNavigator {
    private final Activity activity;

    public LoginNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hands the pending registration steps to the registration benefits screen that opens next.
     */
    public static void prepareRegistrationBenefits() {
        // The steps go through a static field, so this must run before that screen reads them, and
        // it overwrites any steps set earlier.
        RegistrationBenefitsActivity.pendingSteps = AppEnvironment.getInstance().configuration.getAppStartConfiguration().getPendingRegistrationSteps();
    }

    /**
     * Reports the login as done to the screen that opened the login screen, and opens the main
     * activity when the login screen was the app's start.
     */
    public void start(boolean startMainActivity) {
        // The result is set first, so it is already in place whether or not the main activity is
        // started.
        activity.setResult(Activity.RESULT_OK);
        if (startMainActivity) {
            Intent intent = new Intent(activity, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getMainActivityClass());
            // With CLEAR_TOP, if the main activity is already in the task, the activities above it
            // are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}

/*
 * Handles a dialog button press by starting the configured login activity in a fresh task with no
 * animation and then finishing the activity it was built with. The dialog and which arguments are
 * not used.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    LoginDialogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.forTag("SsoUiHelper").log("Starting login activity!!");
        Activity activity = this.activity;
        Intent intent = new Intent(activity, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getLoginClass());
        // NEW_TASK | CLEAR_TASK | NO_ANIMATION
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        // The host activity is finished only after the login activity has been started.
        activity.finish();
    }
}

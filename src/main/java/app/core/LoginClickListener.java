/*
 * Dialog button handler that reopens the configured start activity with a loginFromGold extra,
 * from the fragment it holds.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.dradatro.android.common.ProjectConfiguration;

/**
 * Opens the app's start activity so the user can log in
 */
final class LoginClickListener implements DialogInterface.OnClickListener {
    final BaseGoldFragment f;

    LoginClickListener(BaseGoldFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppEnvironment env = AppEnvironment.getInstance();
        ProjectConfiguration config = env.configuration;
        AppStartConfiguration startConfig = config.getAppStartConfiguration();
        try {
            Class<?> startClass = startConfig.getStartActivityClass();
            Intent intent = new Intent(f.getActivity(), startClass);
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the start activity, closing
            // activities above it, and hands it this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("loginFromGold", true);
            f.startActivity(intent);
        } catch (Exception e) {
            Logger.forTag("Gold").error("Could not launch activity for login", e);
        }
    }
}

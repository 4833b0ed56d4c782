/*
 * Hosts one content screen in a ReactHostFragment built from the intent's screen name and
 * navigation arguments, and hands back presses to the shared React instance when one exists.
 * Content callbacks either send the user to login after an auth error or do nothing.
 */
package com.dradatro.android.content.react.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.dradatro.android.content.react.props.PropsKeys;

import app.core.AppEnvironment;
import app.core.ContentHost;
import app.core.ReactHostFragment;
import app.core.UserHelper;

/**
 * A content screen of its own, opened by the content (ContentModule.openScreen) with the extras
 * screenName and navigationArgs. The back button goes to the content first. It answers what the
 * content asks of the app.
 */
public class ReactActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler, ContentHost.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would rebuild the screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ReactHostFragment.newInstance(
                            getIntent().getStringExtra(PropsKeys.SCREEN_NAME),
                            getIntent().getBundleExtra(PropsKeys.NAVIGATION_ARGUMENTS)))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (ContentHost.getInstance().reactInstanceManager != null) {
            // The React side decides what back does; if it does not handle the press, it calls
            // invokeDefaultOnBackPressed.
            ContentHost.getInstance().reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Goes to the superclass directly, since this.onBackPressed would hand the press to React
        // again.
        super.onBackPressed();
    }

    /** The web API refused the session: the user is logged out and asked to log in again. */
    @Override
    public void onUserAuthError(Activity activity) {
        UserHelper.logoutFromActivity(activity);
        AppEnvironment.getInstance().configuration.startLoginActivity(activity);
    }

    /** The app has no friend management to open. */
    @Override
    public void showFriendManagement(Activity activity) {
    }
}

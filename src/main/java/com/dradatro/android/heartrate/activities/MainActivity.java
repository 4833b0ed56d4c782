package com.dradatro.android.heartrate.activities;

import android.os.Bundle;

import com.dradatro.android.heartrate.activities.base.HeartRateBaseActivity;
import com.dradatro.android.heartrate.fragments.MainFragment;

import app.core.AppResources;

/**
 * The launcher activity: the measurement screen (MainFragment) under the toolbar.
 */
public class MainActivity extends HeartRateBaseActivity {
    /**
     * True while MainFragment measures.
     */
    public boolean sessionRunning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(null);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.Id.activity_base_fragment_content, MainFragment.newInstance())
                    .commit();
        }
    }

    /**
     * The "logged in as" snackbar after a sign-in with the device account, and the login state checks.
     */
    private app.core.SsoUiHelper ssoUiHelper;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ssoUiHelper = new app.core.SsoUiHelper(this, findViewById(android.R.id.content));
    }

    @Override
    public void onResume() {
        super.onResume();
        // login is not mandatory here
        ssoUiHelper.ensureLoggedIn(false);
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        ssoUiHelper.dismissSnackbarOnTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public void setSessionRunning(boolean sessionRunning) {
        this.sessionRunning = sessionRunning;
    }
}

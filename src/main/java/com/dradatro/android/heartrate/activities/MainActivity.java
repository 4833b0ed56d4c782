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
        com.dradatro.android.common.whatsnew.WhatsNewActivity.showAfterUpdate(this);
    }

    public void setSessionRunning(boolean sessionRunning) {
        this.sessionRunning = sessionRunning;
    }
}

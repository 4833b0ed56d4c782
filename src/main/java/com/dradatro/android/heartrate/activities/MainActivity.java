package com.dradatro.android.heartrate.activities;

import com.dradatro.android.common.ui.drawer.MaterialDrawerActivity;

/**
 * The launcher activity: the drawer's screens, the measurement screen (MainFragment) first.
 */
public class MainActivity extends MaterialDrawerActivity {
    /**
     * True while MainFragment measures.
     */
    public boolean sessionRunning;

    public void setSessionRunning(boolean sessionRunning) {
        this.sessionRunning = sessionRunning;
    }
}

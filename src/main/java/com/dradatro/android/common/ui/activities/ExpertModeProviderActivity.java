package com.dradatro.android.common.ui.activities;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Expert mode: while it is on, the custom addresses stored in the app's preferences (the API base
 * address, the hubs address) replace the built-in ones.
 */
public class ExpertModeProviderActivity {
    /**
     * The preference that turns expert mode on, kept with the app's other preferences.
     */
    public static final String KEY_EXPERT_MODE_ENABLED = "expertModeEnabled";

    public static boolean isExpertModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EXPERT_MODE_ENABLED, false);
    }
}

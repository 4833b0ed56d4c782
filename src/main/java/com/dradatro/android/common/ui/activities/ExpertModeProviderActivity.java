/*
 * Edits two expert-mode settings. The on/off flag is written to the default shared preferences the
 * moment the switch flips. The API base address is held in the AppSession state and written back
 * each time the screen pauses. isExpertModeEnabled lets other code read the flag and reports off
 * until the switch has been set once.
 */
package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import app.core.AppState;
import app.core.AppSession;
import com.dradatro.android.heartrate.R;

/**
 * Expert mode: while it is on, the custom addresses stored in the app's preferences (the API base
 * address, the hubs address) replace the built-in ones. This screen sets the switch and the API
 * base address; the address is read when the app starts.
 */
public class ExpertModeProviderActivity extends Activity {
    /**
     * The preference that turns expert mode on, kept with the app's other preferences.
     */
    public static final String KEY_EXPERT_MODE_ENABLED = "expertModeEnabled";

    /**
     * Kept as a field so onPause can read the edited text.
     */
    private EditText apiBaseUrlField;

    public static boolean isExpertModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EXPERT_MODE_ENABLED, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_mode);
        // The screen can open before any session state exists; the AppState made here is the one
        // onPause later writes into.
        if (AppSession.instance == null) {
            AppSession.instance = new AppState();
        }
        apiBaseUrlField = (EditText) findViewById(R.id.expert_mode_api_base_url);
        apiBaseUrlField.setText(AppSession.instance.apiBaseUrl.get());
        Switch enabledSwitch = (Switch) findViewById(R.id.expert_mode_enabled);
        // Set before the listener is attached, so showing the stored value does not write it back.
        enabledSwitch.setChecked(isExpertModeEnabled(this));
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // apply updates the in-memory preferences at once and writes to disk later, so
                // isExpertModeEnabled sees the new value immediately.
                PreferenceManager.getDefaultSharedPreferences(ExpertModeProviderActivity.this).edit()
                        .putBoolean(KEY_EXPERT_MODE_ENABLED, checked).apply();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause, not on a button, keeps the address however the screen is left;
        // surrounding spaces are dropped, and an emptied field stores an empty string.
        AppSession.instance.apiBaseUrl.set(apiBaseUrlField.getText().toString().trim());
    }
}

/*
 * Checks that the expert mode screen stores its settings where the rest of the app reads them. The
 * activity is built, its switch is turned on and an address is typed, and pausing the controller
 * makes the screen save. The test then reads the switch back through the static
 * isExpertModeEnabled with the application context, and the address from
 * AppSession.instance.apiBaseUrl.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Switch;

import app.core.AppSession;
import app.core.PreferenceField;

import com.dradatro.android.heartrate.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The expert mode screen writes the settings that ApiUrls reads for the custom API address. */
@RunWith(RobolectricTestRunner.class)
public class ExpertModeProviderActivityTest {

    @Test
    public void switchAndAddressAreStoredWhereApiUrlsReadsThem() {
        // PreferenceField needs the application before any field is read or written.
        PreferenceField.init(RuntimeEnvironment.getApplication());
        ActivityController<ExpertModeProviderActivity> controller = Robolectric.buildActivity(ExpertModeProviderActivity.class).setup();
        ExpertModeProviderActivity activity = controller.get();
        // Expert mode is off before the user changes anything.
        assertFalse(ExpertModeProviderActivity.isExpertModeEnabled(activity));

        ((Switch) activity.findViewById(R.id.expert_mode_enabled)).setChecked(true);
        ((EditText) activity.findViewById(R.id.expert_mode_api_base_url)).setText(" http://127.0.0.1:8080 ");
        // The settings are written when the screen pauses, so nothing is checked until after
        // pause.
        controller.pause();

        // Reading through the application context shows the value is not tied to the activity.
        assertTrue(ExpertModeProviderActivity.isExpertModeEnabled(RuntimeEnvironment.getApplication()));
        assertEquals("http://127.0.0.1:8080", AppSession.instance.apiBaseUrl.get());
    }
}

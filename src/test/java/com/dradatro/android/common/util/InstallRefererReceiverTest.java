/*
 * Checks that the install referrer broadcast writes the referrer's UTM parameters into stored
 * preferences, and that the stored values stay as they were once tracking is disabled. Setup
 * initialises the preference fields on the Robolectric application, turns tracking on and installs
 * a configuration with session tracking enabled. Each test then sends the broadcast and drains the
 * main looper before it reads the values back.
 */
package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.dradatro.android.heartrate.HrConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppEnvironment;
import app.core.PreferenceField;
import app.core.UtmParameters;

/** The install referrer broadcast stores its UTM values, unless the user opted out of tracking. */
@RunWith(RobolectricTestRunner.class)
public class InstallRefererReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceField.init(app);
        // Tracking is enabled at the start of every test, and optedOutStoresNothing switches it
        // off only after this point.
        DradatroBaseApplication.enableTracking();
        AppEnvironment.getInstance().configuration = new HrConfiguration() {
            @Override public boolean isAppSessionTrackingEnabled() { return true; }
            // Google Analytics 8.4.0 can't run beside the play-services 15+ this build serves
            @Override public boolean isGoogleAnalyticsTrackingEnabled() { return false; }
        };
    }

    private void sendReferrer() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=newsletter&utm_medium=email&utm_campaign=spring"));
        // The broadcast is delivered through the main looper, so idling the looper runs the
        // receiver before the asserts read the stored values.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void referrerStoresUtmValues() {
        // A value is stored first so the assert below shows that a parameter missing from the
        // referrer overwrites it rather than leaving it in place.
        UtmParameters.userContent.set("old");
        sendReferrer();
        assertEquals("newsletter", UtmParameters.userSource.get());
        assertEquals("email", UtmParameters.userMedium.get());
        assertEquals("spring", UtmParameters.userCampaign.get());
        // a value the referrer leaves out is stored as not set
        assertEquals("not_set", UtmParameters.userContent.get());
    }

    @Test
    public void optedOutStoresNothing() {
        UtmParameters.userSource.set("earlier");
        DradatroBaseApplication.disableTracking();
        sendReferrer();
        assertEquals("earlier", UtmParameters.userSource.get());
    }
}

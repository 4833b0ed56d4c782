/*
 * Checks that settings reached through different holder types share one store: a value written
 * through one is read back through another. Preferences are initialised first, since every holder
 * reads and writes through them.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One setting written through one holder name is read through the other. */
@RunWith(RobolectricTestRunner.class)
public class StateHoldersTest {

    @Before
    public void setUp() {
        PreferenceField.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sharedSettingsReadTheSameValueUnderEveryName() {
        // the login screen turns Smart Lock off through preferences, its helper reads instance
        assertTrue(AppSession.instance.smartLockEnabled.get());
        AppSession.preferences.smartLockEnabled.set(false);
        assertFalse(AppSession.instance.smartLockEnabled.get());

        // the start-up stores the data-cleaner version, the next start's cleaner reads it
        AppSession.instance.dataCleanerVersion.set(2);
        // A value stored on one holder is read by a new instance of another type.
        assertEquals(Integer.valueOf(2), new AppState().dataCleanerVersion.get());

        // one stored session token for the start-up and the sign-on checks
        new SessionSettings().accessToken.set("token-1");
        // The session token written through the session settings is the one the app state reads.
        assertEquals("token-1", new AppState().sessionToken.get());

        // the server's upselling frequency lands where the app settings read it
        new FeatureFlags().upsellingAdFrequencySessionCompleted.set(4);
        // A frequency set through the feature flags is read through the app preferences.
        assertEquals(Integer.valueOf(4), new AppPreferences().upsellingAdFrequencySessionCompleted.get());
    }
}

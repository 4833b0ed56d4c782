package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's app settings land in FeatureFlags; what an answer leaves out falls back to the default. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsListenerTest {

    @Test
    public void answerWithoutLiveTrackingSetsTheFlagsItHolds() {
        PreferenceField.init(RuntimeEnvironment.getApplication());
        AppSession.featureFlags = new FeatureFlags();
        AppSession.featureFlags.liveTrackingUpdateInterval.set(30L);
        AppSession.featureFlags.adRequestInterval.set(99L);

        Object answer = new AppSettingsRequest().parse("{\"enableHockeyCrashReporting\":true,\"maxGeoImageSize\":1024,"
                + "\"autoPause\":{\"minGpsAccuracyEnter\":12.5},\"appTurboPromotionCode\":\"HR7\"}");
        new AppSettingsListener().onSuccess(200, answer);

        FeatureFlags flags = new FeatureFlags();
        assertEquals(Boolean.TRUE, flags.enableHockeyCrashReporting.get());
        assertEquals(Integer.valueOf(1024), flags.maxGeoImageSize.get());
        assertEquals(Float.valueOf(12.5f), flags.minGpsAccuracyEnter.get());
        assertEquals("HR7", flags.appTurboPromotionCode.get());
        // values the answer leaves out, the missing live tracking group among them, go back to defaults
        assertEquals(Long.valueOf(0L), flags.liveTrackingUpdateInterval.get());
        assertEquals(Long.valueOf(0L), flags.adRequestInterval.get());
        assertFalse(PreferenceField.sharedPreferences.contains("adRequestInterval"));
        assertNotNull(EventBus.getDefault().getStickyEvent(Sentinel.class));
    }
}

package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradatro.android.common.ui.activities.ExpertModeProviderActivity;
import com.dradatro.apistub.ApiServer;
import com.dradatro.apistub.SettingsEndpoints;
import com.google.gson.JsonPrimitive;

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

    /** A start against the web API replacement (expert mode's address) asks for the settings it holds. */
    @Test
    public void startTakesTheServerFlagsFromTheReplacement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's own start already ran: the replacement checks the key and secret it found
        ApiServer server = new ApiServer(ServerApi.getAppKey(), AppEnvironment.getInstance().appSecret);
        SettingsEndpoints settings = new SettingsEndpoints();
        settings.mount(server);
        settings.set("adRequestInterval", new JsonPrimitive(300L));
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ExpertModeProviderActivity.KEY_EXPERT_MODE_ENABLED, true).commit();
            AppSession.instance.apiBaseUrl.set(server.baseUrl());
            AppSession.featureFlags = new FeatureFlags();
            EventBus.getDefault().removeStickyEvent(Sentinel.class);

            new ApplicationStarter() { }.configure(app);
            for (int i = 0; i < 500 && EventBus.getDefault().getStickyEvent(Sentinel.class) == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(Long.valueOf(300L), new FeatureFlags().adRequestInterval.get());
        } finally {
            server.stop();
        }
    }
}

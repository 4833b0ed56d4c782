/*
 * Exercises the app-settings path from a JSON answer to stored FeatureFlags and on to their
 * effects. One test feeds a parsed answer straight to AppSettingsListener and reads the flags back
 * through a fresh FeatureFlags. Another runs a start against a local ApiServer with
 * SettingsEndpoints and checks the drawer item count. The last checks crash handler registration.
 * A sticky Sentinel on the EventBus marks that an answer was handled, and each test resets
 * AppSession.featureFlags so later tests start clean.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dradatro.android.common.ui.activities.ExpertModeProviderActivity;
import com.dradatro.android.heartrate.AppStart;
import com.dradatro.android.heartrate.R;
import com.dradatro.apistub.ApiServer;
import com.dradatro.apistub.SettingsEndpoints;
import com.google.gson.JsonPrimitive;

import net.hockeyapp.android.ExceptionHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's app settings land in FeatureFlags; what an answer leaves out falls back to the default. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsListenerTest {

    @Test
    public void answerWithoutLiveTrackingSetsTheFlagsItHolds() {
        // PreferenceField is bound to the application before any flag is set or read.
        PreferenceField.init(RuntimeEnvironment.getApplication());
        AppSession.featureFlags = new FeatureFlags();
        // Seeded non-default values show that the answer's omissions reset them rather than
        // leaving them.
        AppSession.featureFlags.liveTrackingUpdateInterval.set(30L);
        AppSession.featureFlags.adRequestInterval.set(99L);

        Object answer = new AppSettingsRequest().parse("{\"enableHockeyCrashReporting\":true,\"maxGeoImageSize\":1024,"
                + "\"autoPause\":{\"minGpsAccuracyEnter\":12.5},\"appTurboPromotionCode\":\"HR7\"}");
        new AppSettingsListener().onSuccess(200, answer);

        // A new FeatureFlags reads from shared preferences, so these checks see what onSuccess
        // stored, not in-memory state.
        FeatureFlags flags = new FeatureFlags();
        assertEquals(Boolean.TRUE, flags.enableHockeyCrashReporting.get());
        assertEquals(Integer.valueOf(1024), flags.maxGeoImageSize.get());
        assertEquals(Float.valueOf(12.5f), flags.minGpsAccuracyEnter.get());
        assertEquals("HR7", flags.appTurboPromotionCode.get());
        // values the answer leaves out, the missing live tracking group among them, go back to defaults
        assertEquals(Long.valueOf(0L), flags.liveTrackingUpdateInterval.get());
        assertEquals(Long.valueOf(0L), flags.adRequestInterval.get());
        // The default comes from removing the key, not from writing 0.
        assertFalse(PreferenceField.sharedPreferences.contains("adRequestInterval"));
        // onSuccess leaves a sticky Sentinel when done, which awaitAnswer in the next test polls
        // for.
        assertNotNull(EventBus.getDefault().getStickyEvent(Sentinel.class));
        AppSession.featureFlags = new FeatureFlags();
    }

    /**
     * A start against the web API replacement (expert mode's address) asks for the settings it holds;
     * the open drawer follows the cross-promotion flag of each answer.
     */
    @Test
    public void startTakesTheServerFlagsFromTheReplacement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Providers are installed before the main activity is built, as the app start would do.
        AppStart.installProviders(app);
        // the app's own start already ran: the replacement checks the key and secret it found
        ApiServer server = new ApiServer(ServerApi.getAppKey(), AppEnvironment.getInstance().appSecret);
        SettingsEndpoints settings = new SettingsEndpoints();
        settings.mount(server);
        // The server answers with just these two settings; every other flag falls back to its
        // default.
        settings.set("adRequestInterval", new JsonPrimitive(300L));
        settings.set("enableCrossPromoScreen", new JsonPrimitive(true));
        server.start();
        try {
            // Expert mode on, together with apiBaseUrl, points the app's requests at the local
            // server.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ExpertModeProviderActivity.KEY_EXPERT_MODE_ENABLED, true).commit();
            AppSession.instance.apiBaseUrl.set(server.baseUrl());
            AppSession.featureFlags = new FeatureFlags();
            // Clearing the sticky Sentinel makes awaitAnswer wait for this start's answer, not an
            // earlier one.
            EventBus.getDefault().removeStickyEvent(Sentinel.class);
            ListView drawer = (ListView) Robolectric.buildActivity(AppEnvironment.getInstance().configuration.getMainActivityClass())
                    .setup().get().findViewById(R.id.activity_material_drawer_list);
            // This is the drawer size before the flags arrive; the cross-promotion flag adds
            // exactly one item to it.
            int items = drawer.getAdapter().getCount();

            // An empty anonymous subclass runs the base configure, whose settings request
            // awaitAnswer then waits for.
            new ApplicationStarter() { }.configure(app);
            awaitAnswer();
            assertEquals(Long.valueOf(300L), new FeatureFlags().adRequestInterval.get());
            assertEquals(items + 1, drawer.getAdapter().getCount());

            settings.set("enableCrossPromoScreen", new JsonPrimitive(false));
            EventBus.getDefault().removeStickyEvent(Sentinel.class);
            // A direct settings request, without a new start, is enough for the drawer to drop the
            // entry again.
            ServerApi.getAppSettings(new AppSettingsRequest(), new AppSettingsListener());
            awaitAnswer();
            assertEquals(items, drawer.getAdapter().getCount());
        } finally {
            server.stop();
            AppSession.featureFlags = new FeatureFlags();
        }
    }

    private static void awaitAnswer() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so posted
        // callbacks run; the loop stops as soon as the Sentinel appears.
        for (int i = 0; i < 500 && EventBus.getDefault().getStickyEvent(Sentinel.class) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs what was posted after the Sentinel appeared.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The crash report flag the last answer stored decides whether a start registers HockeyApp's crash handler. */
    @Test
    public void startRegistersTheCrashHandlerOnlyWhenTheStoredFlagSaysSo() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Each round resets the default handler first, so a handler seen afterwards was set by
            // that round's start.
            for (boolean enabled : new boolean[] {false, true}) {
                Thread.setDefaultUncaughtExceptionHandler(original);
                // Only this one flag is stored; every other value takes its default.
                new AppSettingsListener().onSuccess(200, new AppSettingsRequest().parse("{\"enableHockeyCrashReporting\":" + enabled + "}"));
                new ApplicationStarter() { }.configure(RuntimeEnvironment.getApplication());
                // HockeyApp sets its handler once its background look for old reports is done
                for (int i = 0; i < 100 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler); i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // For false the wait runs its full 100 rounds, about 1 s, before the handler is
                // checked as absent.
                assertEquals(enabled, Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
            }
        } finally {
            // Restores the runner's handler even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(original);
            AppSession.featureFlags = new FeatureFlags();
        }
    }
}

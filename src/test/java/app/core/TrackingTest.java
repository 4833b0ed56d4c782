/*
 * Checks that the app's trackers hand their data to the Adjust and Firebase SDKs under
 * Robolectric, and that launching the app reports its first screen. The first test builds a
 * configuration with session tracking and Firebase turned on and installs it in AppEnvironment. It
 * installs an Adjust request handler that keeps every package in adjustPackages, starts the SDK,
 * and drives AnalyticsTracker with one screen and one event. It then polls both the kept packages
 * and the "FA" log until each shows up. The second test starts the manifest's launcher activity
 * and reads the screen name the configured reporter recorded.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradatro.android.heartrate.AppStart;
import com.dradatro.android.heartrate.HrConfiguration;
import android.util.Log;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.IRequestHandler;
import com.adjust.sdk.ResponseData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * With tracking allowed, the main screen reaches Adjust as an app session event (its request
 * handler takes the packages, so nothing leaves the machine) and an event reaches Firebase, which
 * logs what it records.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * The SDK adds packages from its own threads while the test thread iterates the list.
     * Copy-on-write iteration works on a snapshot, so it never throws
     * ConcurrentModificationException.
     */
    private final List<ActivityPackage> adjustPackages = new CopyOnWriteArrayList<ActivityPackage>();

    @After
    public void stopAdjust() {
        // The SDK's default instance outlives a single test, so it is torn down here. The
        // factory's request handler is cleared so that no later test sends into this test's list.
        Adjust.getDefaultInstance().teardown(true);
        AdjustFactory.setRequestHandler(null);
    }

    @Test
    public void screenAndEventReachTheServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's application starts without these permissions. Granting them lets code that
        // checks for network access go on.
        Shadows.shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        // Without this, Robolectric does not keep debug messages under the "FA" tag, and the event
        // check at the end of the polling loop would never pass.
        ShadowLog.setLoggable("FA", Log.DEBUG);
        // Preferences are initialised before the environment and the configuration that read them.
        PreferenceField.init(app);
        AppEnvironment.getInstance().version.versionName = "1.0@7";
        // Each override fixes one switch, so the test does not depend on the flavor's defaults.
        HrConfiguration configuration = new HrConfiguration() {
            @Override public boolean isAppSessionTrackingEnabled() { return true; }
            @Override public boolean isFirebaseAnalyticsEnabled() { return true; }
            // Google Analytics 8.4.0 can't run beside the play-services 15+ this build serves
            @Override public boolean isGoogleAnalyticsTrackingEnabled() { return false; }
            @Override public boolean isPushWooshEnabled() { return false; }
        };
        // The configuration is initialised before it is published in AppEnvironment, so the
        // trackers never see an uninitialised one.
        configuration.init(app);
        AppEnvironment.getInstance().configuration = configuration;
        // the app's own token for the event
        String sessionToken = configuration.getAdjustEventToken("AppSession");
        // This must be in place before Adjust.onCreate, because the factory hands the handler to
        // the SDK when it is built.
        AdjustFactory.setRequestHandler(new IRequestHandler() {
            IPackageHandler packageHandler;
            @Override public void init(IPackageHandler packageHandler) { this.packageHandler = packageHandler; }
            @Override public void sendPackage(ActivityPackage activityPackage, int queueSize) {
                adjustPackages.add(activityPackage);
                // Answering each package with a built response lets the package handler move on to
                // the next queued package as if the send had succeeded.
                packageHandler.sendNextPackage(ResponseData.buildResponseData(activityPackage));
            }
            @Override public void teardown() { }
        });
        // The tracker is given the application as its context before the SDK starts.
        AdjustTracker.getInstance().context = app;
        Adjust.onCreate(new AdjustConfig(app, "abcdefghijkl", "sandbox"));
        // the application's session callbacks resume Adjust with the activity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A fresh tracker reports one screen and one event, both against the running activity.
        AnalyticsTracker tracker = new AnalyticsTracker();
        tracker.trackScreen(activity, "main");
        tracker.trackEvent(activity, "sso_login", "not_you_tapped", null, null);

        ActivityPackage session = null;
        boolean eventLogged = false;
        // Polls every 50 ms for at most 100 rounds, about five seconds, and stops as soon as both
        // the session package and the Firebase log line have been seen.
        for (int i = 0; i < 100 && (session == null || !eventLogged); i++) {
            Thread.sleep(50);
            for (ActivityPackage sent : adjustPackages) {
                // Packages are matched by their event_token parameter. If several match, the last
                // one in the list is kept.
                if (sessionToken.equals(sent.getParameters().get("event_token"))) {
                    session = sent;
                }
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
                // Using |= means that once a matching line has been seen, the flag stays true in
                // later rounds.
                eventLogged |= item.msg.startsWith("Logging event (FE): sso_login") && item.msg.contains("action=not_you_tapped");
            }
        }
        // The Firebase result is asserted first; the Adjust package is then checked and its
        // callback parameters read.
        assertTrue("Firebase logged the event", eventLogged);
        assertNotNull("Adjust took the app session event", session);
        // the version is cut at '@', the schema version goes as "cv"
        JSONObject custom = new JSONObject(session.getParameters().get("callback_params"));
        assertEquals("1.0", custom.getString("appv"));
        assertEquals("1", custom.getString("cv"));
    }

    /**
     * The cast to Class<Activity> is unchecked because the class name is only known at run time.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void theLaunchersMeasurementScreenIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the manifest's content providers as a device would, before any activity starts.
        AppStart.installProviders(app);
        AnalyticsTracker tracker = ((HrConfiguration) AppEnvironment.getInstance().configuration).getTrackingReporter();
        // Clearing the current screen first means the final assertion can only pass if the launch
        // itself set it.
        tracker.currentScreen = null;
        // The launcher activity is resolved from the package manager, so the test follows whatever
        // the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        // Runs work that was posted to the main looper during setup, since the screen may be
        // reported from there.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("main", tracker.currentScreen);
    }
}

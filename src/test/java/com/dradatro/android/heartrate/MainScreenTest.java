/*
 * Launches the manifest's launcher activity through the real application and checks the main
 * screen. It verifies the start hint on a fresh launch and on a second one, and that the footer
 * shows the newest stored measurement and hides once no measurement is left. launch() follows the
 * same path as AppStart. footerWhen polls because the footer is filled from the stored sessions
 * asynchronously.
 */
package com.dradatro.android.heartrate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.HeartRateMeasurement;
import app.core.MeasurementResult;
import app.core.SessionDataManager;

import static org.junit.Assert.assertEquals;

/**
 * The launcher activity of the manifest, started through the real Application as a phone starts
 * it: the idle measurement screen on a fresh install and again on a second launch; the footer
 * follows the stored measurements.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Providers are created before any launch, as on a phone, so the screen finds them when it
        // starts.
        AppStart.installProviders(application);
    }

    private ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume; the controller is returned so
        // a test can tear the activity down later.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The footer's loader queries on a background thread: waits until the footer shows the
     * expected visibility.
     */
    private static View footerWhen(Activity activity, int visibility) throws InterruptedException {
        View footer = activity.findViewById(R.id.fragment_main_footer);
        // Polls up to 200 rounds of 10 ms (about 2 s), idling the main looper each round so loader
        // results posted there are delivered. It stops as soon as the visibility matches, and the
        // assert after the loop reports a timeout.
        for (int i = 0; i < 200 && footer.getVisibility() != visibility; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(visibility, footer.getVisibility());
        return footer;
    }

    @Test
    public void freshInstallAndSecondLaunchShowTheIdleScreen() throws Exception {
        ActivityController<? extends Activity> first = launch();
        Activity activity = first.get();
        assertEquals(activity.getString(R.string.touch_to_start), ((TextView) activity.findViewById(R.id.fragment_main_bpm_hint)).getText().toString());
        // On a fresh install nothing is stored, so the footer has to end up invisible.
        footerWhen(activity, View.INVISIBLE);
        // The first activity goes through its full teardown before the application restarts and
        // the second launch begins.
        first.pause().stop().destroy();

        // A second launch: the start-up sequence runs again over what the first one stored.
        application.onCreate();
        activity = launch().get();
        assertEquals(activity.getString(R.string.touch_to_start), ((TextView) activity.findViewById(R.id.fragment_main_bpm_hint)).getText().toString());
    }

    @Test
    public void footerShowsTheNewestStoredMeasurementAndHidesWhenNoneIsLeft() throws Exception {
        Activity activity = launch().get();
        HeartRateMeasurement older = new HeartRateMeasurement();
        older.bpm.set(58);
        older.type.set(MeasurementResult.SessionType.REST);
        // The older measurement is stamped one minute (60000 ms) earlier, and the two types
        // differ. The type text in the footer therefore tells which measurement it shows:
        // AFTER_SPORT means the newest.
        older.timestamp.set(System.currentTimeMillis() - 60000);
        HeartRateMeasurement last = new HeartRateMeasurement();
        last.bpm.set(72);
        last.type.set(MeasurementResult.SessionType.AFTER_SPORT);
        last.timestamp.set(System.currentTimeMillis());
        SessionDataManager sessions = SessionDataManager.getInstance(application);
        // addSession returns a URI whose last path segment is the row id that deleteSession takes.
        Uri olderUri = sessions.addSession(older);
        Uri lastUri = sessions.addSession(last);

        View footer = footerWhen(activity, View.VISIBLE);
        assertEquals(activity.getString(R.string.detail_activity_type_after_sport),
                ((TextView) footer.findViewById(R.id.list_item_measurement_type)).getText().toString());

        // The newest is deleted first and the older one second, so the footer must stay until no
        // measurement at all is left.
        sessions.deleteSession(Integer.parseInt(lastUri.getLastPathSegment()));
        sessions.deleteSession(Integer.parseInt(olderUri.getLastPathSegment()));
        footerWhen(activity, View.INVISIBLE);
    }
}

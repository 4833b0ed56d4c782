/*
 * Drives a whole measurement through the launcher activity and checks how each ending shows: the
 * detail screen and a stored row, the failure screen, the daily-limit dialog, a refused permission
 * and a busy camera. setUp resets the app's singletons, registers HrContentProvider, fakes a back
 * camera with flash, launches the activity that the package's launch intent names, and keeps its
 * MainFragment. Each test grants the camera permission (or withholds it) before tap, because the
 * tap is what asks for the camera. measure then feeds frames through HeartRateMeterTest.feed and
 * advances both real time and the looper's time until the end reaches the screen.
 */
package com.dradatro.android.heartrate.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import app.core.AppPreferences;
import app.core.GoldActivity;
import app.core.HeartRateMeter;
import app.core.HeartRateMeterTest;
import app.core.SessionDataManager;
import app.core.SettingsHolder;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.activities.HrLoginActivity;
import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;
import com.dradatro.android.heartrate.activities.MeasurementFailedActivity;
import com.dradatro.android.heartrate.provider.HrContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The measurement job as the launcher activity hosts MainFragment: a tap on the ring, the camera
 * permission, the shadow camera's frames, and the screens and rows that follow. The app's packages
 * are instrumented so that the frame times and the day of the daily limit follow Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.core", "com.dradatro.android.heartrate"})
public class MeasurementFlowTest {

    // The spacing of the frames in ms: the stored measuring time is checked against frames ×
    // FRAME_MS, so it must match the spacing that feed gives the frames; 300 frames, for example,
    // would give 9.9 s, which the check accepts within 1 s.
    private static final int FRAME_MS = 33;

    private Application app;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private MainFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test's application: each test starts from fresh ones.
        SettingsHolder.settings = null;
        ReflectionHelpers.setStaticField(SessionDataManager.class, "instance", null);
        // Registered under the flavor's authority string, so that queries on
        // HrContentProvider.sessionUri and the app's own writes reach this provider instance.
        Robolectric.setupContentProvider(HrContentProvider.class, app.getString(R.string.flavor_contentprovider_sqlite));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The class comes from the launch intent through activityClass, so the test hosts
        // MainFragment in whatever activity the manifest launches.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(activityClass(launch), launch).setup();
        activity = controller.get();
        // Idled while the choreographer still runs, so that start-up's posted work and first
        // layout finish; tap relies on that layout for the ring's size.
        shadowOf(getMainLooper()).idle();
        // The ring and the graph animate for as long as a measurement runs: from now on screen
        // frames come only as the clock moves, so that idling the main looper ends.
        ShadowChoreographer.setPaused(true);
        // Keeps the last MainFragment among the activity's fragments; if there is none, fragment
        // stays null and the first tap throws.
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (each instanceof MainFragment) {
                fragment = (MainFragment) each;
            }
        }
    }

    @Test
    public void pulsingFingerIsStoredAndOpensTheDetail() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With four results already saved without a login, this measurement is the fifth, which is
        // what makes the main screen offer the login at the end.
        SettingsHolder.getSettings().notLoggedOnMeasurements.set(4);
        tap();
        // Frames from a finger pulsing at 90 bpm, so the meter completes a measurement.
        int frames = measure(90, true);

        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MeasurementDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertTrue(detail.intent.getBooleanExtra("allowEdit", false));
        // When a fragment starts an activity for result, the support FragmentActivity puts the
        // fragment's index in the upper 16 bits of the request code, so only the lower 16 bits
        // hold the code the fragment used.
        assertEquals(101, detail.requestCode & 0xffff);
        assertEquals(1, SettingsHolder.getSettings().completedSessionsCount.get().intValue());

        // The detail screen keeps the finished measurement on its Save.
        MeasurementDetailActivity detailActivity = Robolectric.buildActivity(MeasurementDetailActivity.class, detail.intent).setup().get();
        detailActivity.findViewById(R.id.fragment_measurement_detail_edit_save).performClick();
        Cursor cursor = app.getContentResolver().query(HrContentProvider.sessionUri, new String[]{"bpm", "time"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The stored bpm may differ from the fed 90 by up to 3.
        assertEquals(90, cursor.getInt(0), 3);
        // The measuring time in seconds: the frames' count times their spacing.
        assertEquals(frames * FRAME_MS / 1000.0, cursor.getInt(1), 1);
        assertEquals(1, cursor.getCount());
        cursor.close();

        // Its answer comes back to the main screen: the fifth result saved without a login offers it.
        shadowOf(activity).receiveResult(detail.intent, shadowOf(detailActivity).getResultCode(), null);
        // Confirming the dialog that the result produced opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_confirm).performClick();
        assertEquals(HrLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void framesWithoutFingerOpenTheFailureScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap();
        // Frames with no finger: the meter stops without a result, the failure screen opens, and
        // the completed count stays 0.
        measure(60, false);

        Intent failed = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasurementFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(0, SettingsHolder.getSettings().completedSessionsCount.get().intValue());
    }

    @Test
    public void fourthMeasurementOfTheDayShowsTheLimit() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppPreferences settings = SettingsHolder.getSettings();
        // Three measurements today, on the clock the app reads.
        settings.lastCompletedSessionTime.set(ShadowSystem.currentTimeMillis());
        settings.completedSessionsCount.set(3);
        tap();

        // The tap shows the limit dialog instead of measuring, and its confirm opens GoldActivity.
        assertFalse(fragment.measurer.measuring);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.main_dialog_profeature_sessions_title), ((TextView) dialog.findViewById(R.id.dialog_message_title)).getText().toString());
        dialog.findViewById(R.id.dialog_message_confirm).performClick();
        assertEquals(GoldActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionStartsNothing() throws Exception {
        // No permission is granted in this test, so the tap leads to the explanation dialog rather
        // than to the camera.
        tap();
        // PermissionHelper explains the camera first; its OK asks the system.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One frame's spacing of looper time lets the request that the OK posts reach the
        // activity.
        shadowOf(getMainLooper()).idleFor(FRAME_MS, TimeUnit.MILLISECONDS);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // A phone refuses, without asking, a permission that the manifest doesn't declare.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.CAMERA));
        // The denial is delivered straight to the activity, and the pause and resume check that
        // resuming without the permission does not open the camera either.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();

        assertFalse(fragment.measurer.measuring);
        // The camera inside the meter's camera holder is still null: nothing was opened.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(fragment.measurer, "camera"), "camera"));
    }

    @Test
    @Config(shadows = MeasurementFlowTest.ShadowBusyCamera.class)
    public void busyCameraShowsTheCameraInUseDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap();

        assertFalse(fragment.measurer.measuring);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.camera_in_use), ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString());
        assertEquals(app.getString(R.string.touch_to_start), fragment.beatHint.getText().toString());
    }

    /** The camera service refusing to open the camera, as it does while another app holds it. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Every open throws, whatever the id, so each attempt fails the way a busy camera service
         * does.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<FragmentActivity> activityClass(Intent launch) {
        try {
            return (Class<FragmentActivity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap released on the middle of the ring. */
    private void tap() {
        // The centre of the ring, from its laid-out size; a DOWN and an UP at the same place and
        // time make a click, and the idle runs the click that View posts on the UP.
        float x = fragment.progressView.getWidth() / 2f;
        float y = fragment.progressView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        fragment.progressView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        fragment.progressView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Feeds the meter frames pulsing at bpm (HeartRateMeterTest.feed) until it stops, then lets its
     * end reach the screen; answers the frames fed.
     */
    private int measure(int bpm, boolean finger) throws Exception {
        // The meter must already be measuring, so a tap has to come first.
        HeartRateMeter meter = fragment.measurer;
        assertTrue(meter.measuring);
        int frames = HeartRateMeterTest.feed(meter, bpm, finger);
        assertFalse(meter.measuring);
        // The end is posted to the main thread by the analysis thread.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(1);
            shadowOf(getMainLooper()).idle();
        }
        // The screen's next frames, and the detail screen's delay after the ring is filled.
        shadowOf(getMainLooper()).idleFor(1200, TimeUnit.MILLISECONDS);
        return frames;
    }
}

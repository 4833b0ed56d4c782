/*
 * Robolectric tests that start MainActivity and check what the autoStart and soundOn settings do
 * to MainFragment, and what a start opens: the onboarding overlay the first time, and
 * WhatsNewActivity once AppSession reports a version change. setUp brings up the app's content
 * providers, a back camera, the camera permission and the flash feature, so that a start meets no
 * prompt. start builds a fresh activity each time it is called, drains the main looper, and hands
 * back both the fragment and its activity. SettingsHolder, AppSession and OnboardingManager are
 * process-wide, so each test sets the values it relies on before calling start.
 */
package com.dradatro.android.heartrate.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.common.whatsnew.WhatsNewActivity;
import com.dradatro.android.heartrate.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppSession;
import app.core.OnboardingManager;
import app.core.SettingsHolder;

/** What the general settings change on the main screen, and what the main screen opens on start. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentSettingsTest {

    @Before
    public void setUp() throws Exception {
        // the main screen's loader reads the content provider, which a phone creates at start
        PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
        // Getting a client for each authority the package declares, and releasing it at once, is
        // what creates each provider here, so the loader finds them already running.
        for (ProviderInfo provider : app.providers) {
            RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(provider.authority).release();
        }
        // Camera 0 faces back and the permission is granted, so opening the main screen reaches a
        // camera without asking first.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // the manager is process-wide: an overlay another test left on its screen is let go of
        OnboardingManager.getInstance().onDetach();
    }

    /**
     * Builds, sets up and returns the fragment under R.id.activity_material_drawer_fragment, after
     * idling the main looper so that the work the start posted (the loader and the overlay) has
     * run; the activity goes out through started[0], because the return value is taken by the
     * fragment; the cast fails if another fragment sits in that container.
     */
    private static MainFragment start(MainActivity[] started) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        started[0] = activity;
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_material_drawer_fragment);
    }

    @Test
    public void autoStartMeasuresOnOpeningAndSoundPlaysTheBeat() throws Exception {
        // A one-element array used as an out-parameter, so that each call to start can replace the
        // activity it holds.
        MainActivity[] activity = new MainActivity[1];
        // With autoStart off the fragment waits for a tap: nothing is measuring and the hint asks
        // for a touch.
        SettingsHolder.getSettings().autoStart.set(false);
        MainFragment main = start(activity);
        assertFalse(main.measurer.measuring);
        assertEquals(activity[0].getString(R.string.touch_to_start), main.beatHint.getText().toString());

        // A second start builds a new activity and fragment, which read the setting anew and begin
        // measuring by themselves.
        SettingsHolder.getSettings().autoStart.set(true);
        main = start(activity);
        assertTrue(main.measurer.measuring);

        // each beat plays the sound while it is on, and none when it is off
        SoundPool sounds = ReflectionHelpers.getField(main, "soundPool");
        // Two finishes, the first with the sound off and the second with it on, so that exactly
        // one playback of R.raw.beat is the expected count.
        SettingsHolder.getSettings().soundOn.set(false);
        main.onFinishRequested();
        SettingsHolder.getSettings().soundOn.set(true);
        main.onFinishRequested();
        // Playback is awaited in real time, for at most about 2000 polls of 1 ms, because it does
        // not appear on the main looper's clock.
        for (int i = 0; i < 2000 && !shadowOf(sounds).wasResourcePlayed(R.raw.beat); i++) {
            Thread.sleep(1);
        }
        // The extra 50 ms gives a late playback from the sound-off call time to show up, so a
        // count of 1 also proves that call played nothing.
        Thread.sleep(50);
        assertEquals(1, shadowOf(sounds).getResourcePlaybacks(R.raw.beat).size());
    }

    @Test
    public void firstStartShowsTheOnboardingOverlayAndAnUpdateTheWhatsNewScreen() {
        // autoStart is off so that the start does not begin a measurement alongside the overlay.
        SettingsHolder.getSettings().autoStart.set(false);
        MainActivity[] activity = new MainActivity[1];
        start(activity);
        // On a first start the overlay is set and no other screen has been started yet.
        assertNotNull(OnboardingManager.getInstance().onboardingView);
        assertNull(shadowOf(activity[0]).getNextStartedActivity());

        // The overlay is dismissed, and a second of main-looper time runs the delayed work of the
        // dismissal, before the next start.
        OnboardingManager.getInstance().onboardingView.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // With versionChanged set, the next start launches WhatsNewActivity, read from that
        // start's own activity.
        AppSession.instance.versionChanged.set(true);
        start(activity);
        Intent whatsNew = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());
    }
}

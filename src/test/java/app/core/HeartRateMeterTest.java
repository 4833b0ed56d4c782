/*
 * Drives HeartRateMeter with synthetic NV21 preview frames pushed into the shadow camera's preview
 * callback, one every FRAME_MS of Robolectric time. The meter analyses frames on its own thread
 * and posts its end to the main looper, so the test alternates between feeding a frame, waiting on
 * the frame pool and idling the main looper. Listener records what the meter reports, and any
 * error fails the test unless a subclass overrides onError. Rates are checked within 3 bpm; a feed
 * without a finger must run until the meter's timeout.
 */
package app.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A pulse measurement from the shadow camera's preview frames to the listener's result or timeout.
 * app.core is instrumented so that the frame times HeartRateMeter reads follow Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core")
public class HeartRateMeterTest {

    /**
     * 33 ms per frame is about 30 frames per second; each frame advances the main looper clock by
     * this much.
     */
    private static final int FRAME_MS = 33;

    private HeartRateMeter meter;
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        // A back-facing camera at id 0 and the flash feature are registered so the meter has a
        // camera with a torch to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Built without lifecycle calls; here it serves the package manager and the meter's
        // constructor.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        meter = new HeartRateMeter(activity, listener, new SurfaceView(activity));
    }

    @Test
    public void pulsingFingerFramesGiveTheirRate() throws Exception {
        // Two rates in one test, so the second run also shows that the meter can be started again
        // after an automatic stop.
        for (int bpm : new int[]{60, 90}) {
            // Cleared so the second rate's check cannot pass on the first rate's result.
            listener.result = null;
            measure(bpm, true);
            assertNotNull("no result at " + bpm, listener.result);
            assertTrue("result at " + bpm + ": " + listener.result.bpm, Math.abs(listener.result.bpm - bpm) <= 3);
            // The last value passed to setHeartRate must also be within 3 bpm.
            assertTrue(Math.abs(listener.heartRate - bpm) <= 3);
        }
    }

    @Test
    public void framesWithoutFingerEndInTimeout() throws Exception {
        // The same pulsing brightness, but grey: no finger on the lens.
        int frames = measure(60, false);
        assertTrue(listener.timedOut);
        assertNull(listener.result);
        assertEquals(MeasurementListener.MeasurementState.FINGER_OFF, listener.fingerState);
        // The timeout is expected after about 30 s of frame time: 30000 / 33 is 909 in integer
        // division, plus 1 gives 910 frames, with 2 frames of slack either way.
        assertEquals(30000 / FRAME_MS + 1, frames, 2);
    }

    @Test
    public void aPreviewThatCannotStartLeavesTheMeterReadyForTheNextStart() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        // The surface is still being created at the first start, so its preview cannot start.
        final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            boolean asked;

            @Override
            public boolean isCreating() {
                return !asked && (asked = true);
            }
        };
        // Keeps the error instead of failing, and accepts torch calls of either value.
        Listener failing = new Listener() {
            @Override
            public void onError(MeasurementError error) {
                this.error = error;
            }

            @Override
            public void setTorchEnabled(boolean value) { }
        };
        meter = new HeartRateMeter(activity, failing, new SurfaceView(activity) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        });
        meter.start(HeartRateMeter.StopMode.AUTOMATIC_STOP);
        assertEquals(MeasurementError.ErrorType.CAMERA_PREVIEW, failing.error.type);
        // The preview error leaves measuring false, as it is before any start.
        assertFalse(meter.measuring);
    }

    /**
     * Starts a measurement, feeds it (see feed) and waits for its end to reach the listener.
     * Returns the number of frames given.
     */
    private int measure(int bpm, boolean finger) throws Exception {
        meter.start(HeartRateMeter.StopMode.AUTOMATIC_STOP);
        int frames = feed(meter, bpm, finger);
        // The end is posted to the main thread by the analysis thread.
        for (int i = 0; i < 5000 && listener.result == null && !listener.timedOut; i++) {
            Thread.sleep(1);
            shadowOf(getMainLooper()).idle();
        }
        return frames;
    }

    /**
     * Hands a measuring meter's preview callback NV21 frames FRAME_MS apart whose brightness pulses
     * at bpm, red (a finger lit by the torch) or grey, until the meter stops. Returns the number of
     * frames given.
     */
    public static int feed(HeartRateMeter meter, int bpm, boolean finger) {
        // The private camera field is read by reflection to reach the shadowed Camera whose
        // preview callback the meter holds.
        CameraManager cameraManager = ReflectionHelpers.getField(meter, "camera");
        Camera camera = cameraManager.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a luma plane of width × height bytes followed by interleaved V and U bytes at
        // quarter resolution, so a frame is area × 3 / 2 bytes.
        int area = size.width * size.height;
        byte[] frame = new byte[area * 3 / 2];
        // Chroma is set once: V 200 and U 100 tilt the colour towards red for a finger, while 128
        // and 128 are neutral grey.
        for (int i = area; i < frame.length; i += 2) {
            frame[i] = (byte) (finger ? 200 : 128);
            frame[i + 1] = (byte) (finger ? 100 : 128);
        }
        int frames = 0;
        // Ends when the meter stops measuring, or after 2000 frames (66 s of frame time), so a
        // meter that never ends cannot keep the loop running.
        while (meter.measuring && frames < 2000) {
            // t is in minutes: frame 10 at 60 bpm gives t = 330 / 60000 = 0.0055, sin(2π · 60 ·
            // 0.0055) = sin(2.07) ≈ 0.88, so the luma is 120 + 5.3, rounded to 125.
            double t = frames * FRAME_MS / 60000.0;
            Arrays.fill(frame, 0, area, (byte) Math.round(120 + 6 * Math.sin(2 * Math.PI * bpm * t)));
            shadowOf(camera).invokePreviewCallback(frame);
            frames++;
            // The analysis thread takes each frame before the next comes.
            while (meter.measuring && meter.framePool.size() < 10) {
                Thread.yield();
            }
            // Advances the main looper and the instrumented clock by one frame interval, so
            // successive frames are 33 ms apart in the meter's time.
            shadowOf(getMainLooper()).idleFor(FRAME_MS, TimeUnit.MILLISECONDS);
        }
        return frames;
    }

    private static class Listener implements MeasurementListener {
        /**
         * Volatile because the waits poll these fields while the meter may set them from its
         * analysis thread.
         */
        volatile MeasurementError error;
        volatile MeasurementResult result;
        volatile boolean timedOut;
        volatile int heartRate;
        volatile MeasurementState fingerState;

        public boolean isReady() { return true; }
        public void onStopped() { }
        public void onAnalysisDone() { }
        public void setSignalQuality(float value) { }
        public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
        public void setFingerState(MeasurementState fingerState) { this.fingerState = fingerState; }
        /**
         * Any error fails the test at once unless a subclass keeps it.
         */
        public void onError(MeasurementError error) { throw new AssertionError(error.toString()); }
        public void onResult(MeasurementResult result) { this.result = result; }
        public void onFinishRequested() { }
        public void reset() { }
        /**
         * Only switching the torch on is accepted; a call with false fails the test.
         */
        public void setTorchEnabled(boolean value) { assertTrue(value); }
        public void onSignal(float[] samples, float[] trendSamples) { }
        public void onStateChanged(MeasurementState state) { }
        public void onFrame() { }
        public void onTimeout() { timedOut = true; }
    }
}

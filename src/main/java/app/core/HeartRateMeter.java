/*
 * Runs a camera-based pulse measurement. Preview frames arrive in onFrame, which reduces each
 * frame to two integers, places them in a pooled FrameData and queues it for a background
 * AnalysisThread that feeds PulseMonitor.push. Results come back through the DataSink methods:
 * configure stores pending UI values, while process, flush and onStop end the run through release.
 * onFrame also passes finger state, heart rate, signal quality and signal arrays to the
 * MeasurementListener at most once every 16 ms or so. Callers construct the object, call
 * start(StopMode), and end the run with release or stop. The camera callback thread and the
 * analysis thread share framePool and the analyzer.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;

import app.core.MeasurementListener.MeasurementState;

import java.util.Vector;

@SuppressLint("UseSparseArrays")
public final class HeartRateMeter implements FrameListener, DataSink {
    private Point previewSize;
    private CameraManager camera;
    /**
     * Package-visible so that the anonymous UI-thread runnables and the result callbacks can use
     * it.
     */
    MeasurementListener listener;
    /**
     * Used from two threads: onFrame calls extractRowSum, extractSkinColor and analyze, and
     * AnalysisThread calls push.
     */
    PulseMonitor analyzer;
    private Activity activity;
    /**
     * Becomes true only after the preview has started; onFrame updates finger state only while it
     * is set.
     */
    public boolean measuring;
    private SurfaceView surfaceView;
    /**
     * Last state reported to the listener; resetState sets it to null so that start always reports
     * INIT.
     */
    private MeasurementListener.MeasurementState state;
    MeasurementResult result;
    private PulseMonitor.TrendState statistics;
    private StopMode mode;

    // values for calculation of the framerate
    int framesPerSecond;
    private int frameCount;
    private long lastFpsTime;
    private boolean torchOn;
    /**
     * Synchronized Vector: onFrame takes holders from the front and the analysis thread returns
     * them after use, so frames are mostly allocated only when the pool runs dry.
     */
    Vector<FrameData> framePool;
    /**
     * Latest config from configure, read and cleared by the next UI tick in onFrame; a config that
     * arrives before that tick replaces the older one.
     */
    private DataSink.Config pendingFingerResult;
    private int pendingValue;
    private long lastUiUpdate;
    /**
     * Set by configure and cleared after onFinishRequested has been sent, so each request is
     * reported once.
     */
    private boolean finishRequested;
    private AnalysisThread analysisThread;
    /**
     * resetState does not clear it, so its value carries over into the next start.
     */
    private int lastDisplayedValue;

    /**
     * Throws if any argument is null; the flash feature check decides whether both the monitor and
     * the camera manager use the torch.
     */
    public HeartRateMeter(final FragmentActivity baseActivity, final MeasurementListener initialListener, final SurfaceView view) throws Exception {
        this.activity = baseActivity;
        this.listener = initialListener;
        this.surfaceView = view;

        if (this.activity == null || this.listener == null || this.surfaceView == null) {
            throw new Exception("some of the parameters are null");
        }

        final boolean hasFlash = baseActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        this.analyzer = new PulseMonitor(this, hasFlash);
        this.camera = new CameraManager(baseActivity, this, hasFlash);


        // COMPLETED is only posted to the listener; the state field stays null.
        final MeasurementState f = MeasurementState.COMPLETED;
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeartRateMeter.this.listener.onStateChanged(f);
            }
        });
    }

    /**
     * Tears down the camera and the worker thread; onFrame creates a fresh thread the next time a
     * frame arrives.
     */
    public void stop() {
        measuring = false;
        if (camera != null) {
            camera.closeDriver();
        }

        if (analysisThread != null) {
            // The flag is set before the notify so that the woken thread sees it at its loop check
            // and exits instead of waiting again.
            analysisThread.requestStop();
            // notify requires the thread's monitor; without this wake-up a worker blocked in wait
            // would never see the stop flag.
            synchronized (analysisThread) {
                analysisThread.notify();
            }
            analysisThread = null;
        }
    }

    /**
     * Does nothing unless the listener reports ready. Otherwise it clears per-run state, reports
     * INIT, opens the camera, switches the torch on and starts the preview. Any failure is
     * reported as an error, followed by release.
     */
    public void start(final StopMode stopMode) {
        if (!listener.isReady()) {
            return;
        }

        resetState();

        this.mode = stopMode;
        listener.reset();

        final MeasurementState f = MeasurementState.INIT;
        // Always true here because resetState has just set state to null.
        if (f != state) {
            state = f;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(f);
                }
            });
        }

        try {
            previewSize = camera.openDriver(surfaceView.getHolder());

            // The torch is requested both before and after the preview starts; torchOn keeps the
            // second result, and that result goes to the listener.
            this.torchOn = camera.setTorch(true);
            // A preview failure calls release and ends the method without setting measuring.
            if (!camera.startPreview2()) {
                final MeasurementError error = new MeasurementError();
                error.type = MeasurementError.ErrorType.CAMERA_PREVIEW;

                listener.onError(error);

                release();
                return;
            }

            this.torchOn = camera.setTorch(true);
            measuring = true;
            analyzer.setPreviewSize(previewSize);
            // The stop mode given to start is forwarded to the monitor, which uses it for this
            // run.
            analyzer.reset(stopMode);

            listener.setTorchEnabled(this.torchOn);
        } catch (final Exception e) {
            final MeasurementError errorf = new MeasurementError();
            errorf.type = MeasurementError.ErrorType.CAMERA_HARDWARE;
            errorf.message = e.getMessage();

            listener.onError(errorf);

            release();
            return;
        }
    }

    /**
     * Order: torch off, preview stopped, then stop closes the driver and ends the worker.
     * onStopped runs on the calling thread, while COMPLETED is posted to the UI thread. The state
     * field is not changed.
     */
    public void release() {
        measuring = false;
        camera.setTorch(false);
        camera.stopPreview();
        stop();
        listener.onStopped();
        final MeasurementState f = MeasurementState.COMPLETED;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(f);
            }
        });
    }

    /**
     * A new pool of ten empty holders is built on every start; holders still in an old thread's
     * queue return to the new pool.
     */
    private void resetState() {
        this.statistics = null;
        this.state = null;
        this.mode = null;
        this.torchOn = false;
        this.framePool = new Vector<FrameData>();
        for (int i = 0; i < 10; i++) {
            this.framePool.add(new FrameData());
        }
    }

    @Override
    public void onFrame(final byte[] frameData) {
        // Null frames return early, so they are not counted in the frame rate either.
        if (frameData == null) {
            return;
        }
        final long timestamp = System.currentTimeMillis();
        // Frame-rate window: once more than 1000 ms have passed, the count so far becomes
        // framesPerSecond (for example 30 frames in 1.01 s gives 30) and analyze runs. Because
        // lastFpsTime starts at 0, the very first frame rolls the window over.
        if ((timestamp - lastFpsTime) > 1000) {
            lastFpsTime = timestamp;
            framesPerSecond = frameCount;
            frameCount = 0;
            analyzer.analyze(framesPerSecond);
        }
        frameCount++;

        final int rowSum = analyzer.extractRowSum(frameData);
        final int skinColor = analyzer.extractSkinColor(frameData, previewSize.x, previewSize.y);

        final int[] v = new int[]{rowSum, skinColor};
        // The byte array goes back to the camera only after both values have been read from it,
        // because the camera can fill it with a later frame.
        camera.camera.addCallbackBuffer(frameData);
        // With the front camera, the second value is replaced by a fixed constant instead of the
        // value extracted from the frame.
        if (camera.frontFacing) {
            v[1] = 1501;
        }

        // propagate the data to analysis thread
        final FrameData data;
        // Reuses a pooled holder when one is available and allocates a new one otherwise.
        if (framePool.size() > 0) {
            data = framePool.remove(0);
        } else {
            data = new FrameData();
        }
        data.values = v;
        data.timestamp = timestamp;

        if (analysisThread == null) {
            analysisThread = new AnalysisThread();
            analysisThread.start();
        }

        // enqueue and notify lock the same monitor separately; the notify wakes the worker if it
        // is waiting on an empty queue.
        analysisThread.enqueue(data);
        synchronized (analysisThread) {
            analysisThread.notify();
        }

        // update ui
        if ((timestamp - lastUiUpdate) > 16) {
            if (pendingFingerResult != null) {
                final Config config = pendingFingerResult;
                if (measuring) {
                    boolean updateFingerState = false;
                    // Finger-state mapping: muted false gives FINGER_OFF; muted with active gives
                    // VALID_HEART_RATE; muted without active gives FINGER_ON. The listener hears
                    // only about changes.
                    if (!config.muted) {
                        if (MeasurementState.FINGER_OFF != state) {
                            state = MeasurementState.FINGER_OFF;
                            updateFingerState = true;
                        }
                    } else {
                        if (config.active) {
                            if (MeasurementState.VALID_HEART_RATE != state) {
                                state = MeasurementState.VALID_HEART_RATE;
                                updateFingerState = true;
                            }
                        } else {
                            if (MeasurementState.FINGER_ON != state) {
                                state = MeasurementState.FINGER_ON;
                                updateFingerState = true;
                            }
                        }
                    }

                    if (updateFingerState) {
                        listener.setFingerState(state);
                    }

                    if (statistics != config.owner) {
                        statistics = config.owner;
                    }
                }

                // The heart rate is sent only when it differs from the value last shown.
                if (lastDisplayedValue != pendingValue) {
                    lastDisplayedValue = pendingValue;
                    listener.setHeartRate(pendingValue);
                }

                if (finishRequested) {
                    finishRequested = false;
                    listener.onFinishRequested();
                }

                // channelCount is scaled into a fraction: 75 becomes 0.75.
                final float signalQuality = (float) (config.channelCount / 100.0);
                listener.setSignalQuality(signalQuality);

                listener.onSignal(config.samples, config.window);

                // Cleared so that the same config is not replayed on the next tick.
                pendingFingerResult = null;
            }

            // The per-frame tick is skipped once the state is COMPLETED or ERROR; onStop is where
            // ERROR is set.
            if (state != MeasurementState.COMPLETED && state != MeasurementState.ERROR) {
                listener.onFrame();
            }

            // Updated on every tick, even when there was no pending config.
            lastUiUpdate = timestamp;
        }
    }

    @SuppressLint({"ParserError", "ParserError"})
    @Override
    public void onStop() {
        measuring = false;
        // release already calls stop; the second stop call then finds no worker thread and closes
        // the camera driver again.
        release();

        stop();
        final MeasurementState f = MeasurementState.ERROR;
        if (f != state) {
            state = f;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(f);
                }
            });
        }
    }

    @Override
    public void configure(final Config config) {
        pendingFingerResult = config;

        if (config.frameSize != Integer.MIN_VALUE) {
            if (config.active) {
                if (lastDisplayedValue != config.frameSize) {
                    pendingValue = config.frameSize;
                }
            }
        }

        // Only ever sets the flag; onFrame clears it once the request has been sent.
        if (config.enabled) {
            finishRequested = config.enabled;
        }
    }

    @Override
    public void process(final int rate, final long analysisStart, final long analysisTime, final Vector<HeartRateSample> samples, final float[] fseries, final int fps, final int fsize) {
        final Point size = (camera.cameraConfig != null) ? camera.cameraConfig.previewSize : null;
        final boolean front = camera.frontFacing;
        final boolean torch = torchOn;
        release();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                result = new MeasurementResult(rate, fps, fsize, samples, fseries, framesPerSecond, analysisStart, analysisTime, front, torch, size);
                listener.onResult(result);
            }
        });
        listener.onAnalysisDone();
    }

    @Override
    public void flush() {
        release();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onTimeout();
            }
        });
    }

    /**
     * Passed to analyzer.reset in start for the current run.
     */
    public enum StopMode {
        ENDLESS,
        AUTOMATIC_STOP
    }

    /**
     * Holder carrying one frame's two values and its capture time from the camera thread to the
     * worker.
     */
    private final class FrameData {
        int[] values;
        long timestamp;
    }

    /**
     * Worker that pushes queued frames into the monitor one at a time; queue and queueSize are
     * both guarded by this thread's monitor and change together.
     */
    private final class AnalysisThread extends Thread {
        private Vector<FrameData> queue;
        private int queueSize;
        private boolean stopRequested;

        public AnalysisThread() {
            queueSize = 0;
            queue = new Vector<FrameData>();
            this.stopRequested = false;
            this.setName("Analyzing Thread");
        }

        public synchronized void requestStop() {
            this.stopRequested = true;
        }

        public synchronized void enqueue(FrameData data) {
            queue.add(data);
            queueSize++;
        }

        /**
         * Returns null when the queue is empty, which lets run fall through to its wait.
         */
        private synchronized FrameData dequeue() {
            FrameData result = null;

            if (queueSize > 0) {
                queueSize--;
                result = queue.remove(0);
            }

            return result;
        }

        private synchronized int getQueueSize() {
            return queueSize;
        }

        @Override
        public void run() {
            // Each pass handles at most one frame, then waits only if the queue is empty; the
            // notify calls in onFrame and stop wake it.
            while (!stopRequested) {
                final FrameData data = dequeue();
                if (data != null) {
                    analyzer.push(data.values, data.timestamp);

                    // The holder is emptied before going back to the pool, so a reused holder
                    // never carries an old frame's values.
                    data.values = null;
                    data.timestamp = -1;
                    framePool.add(data);
                }

                if (getQueueSize() <= 0) {
                    synchronized (this) {
                        try {
                            // An interrupt is ignored; the loop checks stopRequested again and
                            // keeps going.
                            this.wait();
                        } catch (final InterruptedException e) {
                        }
                    }
                }
            }
        }
    }
}

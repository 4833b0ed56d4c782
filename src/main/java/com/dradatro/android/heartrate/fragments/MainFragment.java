/*
 * Runs the heart-rate measurement screen: it drives a HeartRateMeter and mirrors the meter's
 * callbacks on a progress ring, a bpm value, a beat graph and a pulsing heart icon. A cursor
 * loader fetches the newest stored session for the optional footer. startMeasuring is reached from
 * a ring tap, from auto-start in onResume, or from a permission grant that onResume picks up. The
 * meter then reports through the MeasurementListener methods, and onResult opens the detail
 * screen, whose outcome arrives in onActivityResult. A per-day completed-session count is kept in
 * preferences and read by isReady. onCreateView must run before onActivityCreated, because the
 * meter needs the camera surface and the ring needs its injected view.
 */
package com.dradatro.android.heartrate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.HrConfiguration;
import com.dradatro.android.heartrate.activities.HrLoginActivity;
import com.dradatro.android.heartrate.activities.MainActivity;
import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;
import com.dradatro.android.heartrate.activities.MeasurementFailedActivity;
import com.dradatro.android.heartrate.provider.HrContentProvider;
import com.dradatro.android.heartrate.view.BeatGraphView;
import com.dradatro.android.heartrate.view.BeatValueView;
import com.dradatro.android.heartrate.view.MeasurementViewHolder;
import com.dradatro.android.heartrate.view.ProgressView;

import java.text.DateFormat;
import java.util.HashMap;

import app.core.AdjustTracker;
import app.core.AppEnvironment;
import app.core.AppPreferences;
import app.core.BaseFragment;
import app.core.DialogHelper;
import app.core.FragmentPermissionRequest;
import app.core.HeartRateMeter;
import app.core.Logger;
import app.core.MainScreenHelper;
import app.core.MeasurementError;
import app.core.MeasurementListener;
import app.core.MeasurementResult;
import app.core.MessageDialog;
import app.core.PermissionHelper;
import app.core.PermissionResultCallback;
import app.core.SessionDataManager;
import app.core.SettingsHolder;
import app.core.SettingsViewModel;
import app.core.OnboardingTracker;

/**
 * Serves as the meter's listener and as the loader's callback target, so measurement callbacks and
 * cursor loads both update this fragment's views; the permission callback only records a pending
 * start.
 */
public class MainFragment extends BaseFragment implements MeasurementListener,
        LoaderManager.LoaderCallbacks<Cursor>, PermissionResultCallback {

    @InjectView(R.id.fragment_main_progress)
    protected ProgressView progressView;
    @InjectView(R.id.fragment_main_bpm_value_new)
    protected BeatValueView beatValueView;
    @InjectView(R.id.fragment_main_graph)
    protected BeatGraphView beatGraphView;
    @InjectView(R.id.fragment_main_fl_graph)
    protected FrameLayout beatGraphContainer;
    @InjectView(R.id.fragment_main_progress_container)
    protected FrameLayout progressContainer;
    @InjectView(R.id.fragment_main_bpm_heart)
    protected ImageView beatHeartView;
    @InjectView(R.id.fragment_main_bpm_hint)
    protected TextView beatHint;
    @InjectView(R.id.fragment_main_footer)
    @Optional
    protected LinearLayout footerContainer;
    @InjectView(R.id.fragment_main_last_measurement)
    @Optional
    protected View lastMeasurementView;

    /**
     * Row id of the newest session, read in onLoadFinished and sent to the detail screen when the
     * footer is tapped; it stays 0 until a load returns a row.
     */
    protected int lastMeasurementId;

    /**
     * Fixed once in onCreateView from the app configuration; it feeds shouldHideGraph.
     */
    private boolean isFreeUser;

    private Vibrator vibrator;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private HashMap<Integer, Integer> soundIds;
    /**
     * Written on the background sound thread in onFinishRequested just before playback.
     */
    private float volumeLevel;

    private ViewPropertyAnimator heartAnimation;

    public HeartRateMeter measurer;
    public SurfaceView cameraSurface;
    /**
     * True from the first FINGER_ON until FINGER_OFF or allowScreenOff, so repeated FINGER_ON
     * reports don't restart the progress ring.
     */
    private boolean fingerOn = false;
    private View rootView;
    private OnboardingTracker trackingReporter;

    /**
     * Set by onPermissionGranted and consumed in the next onResume, which then starts the
     * measurement once the fragment is back in front.
     */
    private boolean pendingStart;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the session provider with "lastMeasurement" as the only selection argument; the
        // anonymous subclass wraps the result to add scale bounds.
        return new CursorLoader(getActivity(), HrContentProvider.sessionUri, null, null, new String[]{"lastMeasurement"}, null) {
            @Override
            public Cursor loadInBackground() {
                // Runs on the loader's background thread, so the scale-range lookup stays off the
                // main thread; the first and fourth entries of the custom-session range travel
                // with the cursor to onLoadFinished.
                StatsCursor sc = new StatsCursor(super.loadInBackground());
                int[] scaleRange = SessionDataManager.getInstance(getContext()).getScaleRange(MeasurementResult.SessionType.CUSTOM);
                sc.scaleMin = scaleRange[0];
                sc.scaleMax = scaleRange[3];
                return sc;
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize the CursorLoader
        Loader<Cursor> l = getLoaderManager().getLoader(788);
        // When the loader already exists, for example because the view was recreated,
        // restartLoader discards its old result. In both branches forceLoad makes a fresh query
        // run each time the view is created.
        if (l == null) {
            getLoaderManager().initLoader(788, null, this).forceLoad();
        } else {
            getLoaderManager().restartLoader(788, null, this).forceLoad();
        }
    }

    /**
     * True only when all three conditions hold: free user, density at or below DENSITY_LOW (120
     * dpi), and not landscape. A free user on a 120 dpi phone in portrait gets true; the same
     * phone rotated gets false. Every graph callback checks this, so a hidden graph is never fed.
     */
    private boolean shouldHideGraph() {
        return isFreeUser && getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_LOW && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        final Cursor cursor = data;
        // Anything other than a StatsCursor, including null, is ignored, because the scale bounds
        // can only be read from that wrapper.
        if (!(cursor instanceof StatsCursor)) return;
        float scaleMin = ((StatsCursor) cursor).scaleMin;
        float scaleMax = ((StatsCursor) cursor).scaleMax;


        if (footerContainer != null) {
            // An empty result hides the footer with INVISIBLE rather than GONE, so the layout
            // keeps its space.
            if (cursor == null || !cursor.moveToFirst()) {
                footerContainer.setVisibility(View.INVISIBLE);
            } else {
                // The first row is both the one displayed and the one opened when the footer is
                // tapped.
                lastMeasurementId = cursor.getInt(cursor.getColumnIndex("_ID"));
                MeasurementViewHolder measurementViewHolder;
                // Reuses a view holder kept in the footer's tag when one is there, instead of
                // building a new one on every load.
                if (footerContainer.getTag() instanceof MeasurementViewHolder) {
                    measurementViewHolder = (MeasurementViewHolder) footerContainer.getTag();
                } else {
                    measurementViewHolder = new MeasurementViewHolder(footerContainer);
                }

                footerContainer.setVisibility(View.VISIBLE);
                measurementViewHolder.bind(getActivity(), DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT), scaleMin, scaleMax, cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @OnClick(R.id.fragment_main_last_measurement)
    @Optional
    protected void onLastMeasurementClicked() {
        // Tapping is ignored while a measurement runs or when the meter failed to construct. The
        // detail screen opens read-only, with allowEdit false.
        if (measurer != null && !measurer.measuring) {
            Intent intent = new Intent(getActivity(), MeasurementDetailActivity.class);
            intent.putExtra("allowEdit", false);
            intent.putExtra("measurementId", lastMeasurementId);
            startActivity(intent);
        }
    }

    /**
     * Carries the scale bounds computed on the loader thread to onLoadFinished; every other cursor
     * call passes through to the wrapped cursor.
     */
    final class StatsCursor extends CursorWrapper {
        public float scaleMin;
        public float scaleMax;

        public StatsCursor(Cursor cursor) {
            super(cursor);
        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Must run before any injected field below is touched; the two optional fields may remain
        // null.
        ButterKnife.inject(this, rootView);
        isFreeUser = !AppEnvironment.getInstance().configuration.isPro();
        setupAdBanner(rootView, "/NETWORK_CODE/Applications/Android/Android_HeartRate/Android_Heartrate_MMA_Banner_MainScreen");

        cameraSurface = (SurfaceView) rootView.findViewById(R.id.fragment_main_camera_surface);

        // Optional view; it is absent in layouts that lack the footer.
        if (lastMeasurementView != null) {
            lastMeasurementView.setBackgroundResource(R.drawable.selectable_item_dark);
        }

        if (shouldHideGraph()) {
            beatGraphContainer.setVisibility(View.GONE);
        }

        beatValueView.setValue(0);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HrConfiguration hrConfiguration = (HrConfiguration) AppEnvironment.getInstance().configuration;
        this.trackingReporter = hrConfiguration.getTrackingReporter();

        // If sound setup fails, the error is logged and both soundPool and soundIds are nulled;
        // onFinishRequested checks for that, so beats continue silently.
        try {
            // With at most one stream, a new beat sound stops one that is still playing.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

            soundIds = new HashMap<>();
            // Key 1 holds the loaded beat sample id that onFinishRequested plays.
            soundIds.put(1, soundPool.load(getActivity(), R.raw.beat, 1));
        } catch (Exception e) {
            Logger.forTag("dradatro.heartrate").error("onActivityCreated", e);
            soundPool = null;
            soundIds = null;
        }

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Needs cameraSurface from onCreateView. On failure measurer stays null, and every caller
        // in this class checks for that, so the screen shows but cannot measure.
        try {
            measurer = new HeartRateMeter(getActivity(), this, cameraSurface);
        } catch (Exception e) {
            Logger.forTag("dradatro.heartrate").error("onActivityCreated", e);
        }

        progressView.setOnCircleClickListener(new ProgressView.OnCircleClickListener() {
            @Override
            public void onCircleClick() {
                startMeasuring();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every animateArc call in this class clears animating first, which ends pulse mode before
        // the 800 ms sweep from 360 to 0.
        progressView.animating = false;
        progressView.animateArc(360, 0, 800, false, true);

        boolean autoStartSetting = SettingsHolder.getSettings().autoStart.get();
        boolean observeSessionSetting = SettingsHolder.getSettings().observableFlag.get();

        // The touch hint is shown unless auto-start is on and no session flag is set: then the
        // measurement starts.
        if (!autoStartSetting || observeSessionSetting) {
            beatHint.setText(R.string.touch_to_start);
            beatValueView.setValue(0);
        } else {
            startMeasuring();
        }
        MainScreenHelper.showOnboarding(getActivity(), progressView, beatValueView);

        // A start deferred by a permission grant runs here; startMeasuring does nothing if the
        // meter is already measuring.
        if (pendingStart == true) {
            pendingStart = false;
            startMeasuring();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen always ends a running measurement and clears the keep-screen-on flag.
        stopMeasuring();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the meter whenever the view goes away, whether or not it was measuring.
        if (measurer != null) {
            measurer.stop();
        }
    }

    public final void startMeasuring() {
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        // Permission group 10 must be fully granted; otherwise a request is made and the
        // measurement is retried through onPermissionGranted and onResume.
        if (!PermissionHelper.hasAllPermissions(getActivity(), permissionHelper.permissionInfos.get(Integer.valueOf(10)))) {
            PermissionHelper.getInstance().requestPermission(new FragmentPermissionRequest(this, 10), 10, true);
            return;
        }
        // Starts only when idle; release is called before every start.
        if (measurer != null && !measurer.measuring) {
            try {
                measurer.release();
                measurer.start(HeartRateMeter.StopMode.AUTOMATIC_STOP);
                // Setting observableFlag makes onResume show the touch hint instead of
                // auto-starting for as long as the flag stays true.
                SettingsHolder.getSettings().observableFlag.set(true);
                keepScreenOn();
            } catch (Exception e) {
                // When start throws, the failure is only logged, and neither observableFlag nor
                // keepScreenOn is reached.
                Logger.forTag("dradatro.heartrate").error("startMeasuring", e);
            }
        }
    }

    @Override
    public final void setTorchEnabled(boolean torchOn) {
        Logger.forTag("dradatro.heartrate").debug("MainActivity::SessionStarted::TorchOn:" + torchOn);
        // The no-torch dialog appears at most once, because noTorchDialog is set right after the
        // first showing.
        if (!torchOn && !SettingsHolder.getSettings().noTorchDialog.get()) {
            MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.setup(getString(R.string.main_dialog_notorch_title), getString(R.string.main_dialog_notorch_msg), getString(R.string.ok), null, new MessageDialog.DialogCallback() {
                @Override
                public void onClick(MessageDialog dialog) {
                    dialog.dialog.dismiss();
                }
            }, null, null);
            messageDialog.dialog.show();
            SettingsHolder.getSettings().noTorchDialog.set(true);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only records the grant; the measurement itself starts in the next onResume.
        pendingStart = true;
    }

    @Override
    public final void onResult(MeasurementResult measurementResult) {
        beatHint.setText(R.string.finished);
        Logger.forTag("dradatro.heartrate").debug("MainActivity::stopSession");
        // The shared view model is cleared and then refilled from the result; a null result leaves
        // only hasMeasurement false.
        SettingsViewModel.reset();
        SettingsViewModel viewModel = SettingsViewModel.getInstance();

        if (measurementResult != null) {
            viewModel.getDefaultIndex().set(Integer.valueOf(measurementResult.bpm));
            viewModel.getRoundedTime().set(Long.valueOf(measurementResult.endTime));
            viewModel.getHasMeasurement().set(Boolean.TRUE);
            viewModel.getMaxIndex().set(Integer.valueOf(measurementResult.confidence));
            viewModel.getIsFinal().set(Boolean.valueOf(measurementResult.isFinal));
            viewModel.getPoint().set(measurementResult.previewSize);
            viewModel.getIsValid().set(Boolean.valueOf(measurementResult.isValid));
            viewModel.getLastUpdate().set(Long.valueOf(measurementResult.startTime));
        } else {
            viewModel.getHasMeasurement().set(Boolean.FALSE);
        }

        AppPreferences preferences = SettingsHolder.getSettings();
        // Daily count: if the last completed time is yesterday, the time becomes now and the count
        // 1; the next two completions today make it 2 and 3. The stored time changes only on a
        // day's first completion, and isReady reads this count.
        if (DateUtils.isToday(preferences.lastCompletedSessionTime.get().longValue())) {
            preferences.completedSessionsCount.set(preferences.completedSessionsCount.get().intValue() + 1);
        } else {
            preferences.lastCompletedSessionTime.set(System.currentTimeMillis());
            preferences.completedSessionsCount.set(1);
        }
        Logger.forTag("MainFragment").info("SessionsPerDay:" + preferences.completedSessionsCount.get());

        progressView.animating = false;
        // Sweeps the ring from its current angle to a full circle over 600 ms.
        progressView.animateArc(progressView.angle, 360, 600, false, false);
        (new Handler() {
            // Fires 1200 ms after posting, leaving the 600 ms sweep time to finish. It proceeds
            // only if the activity still exists and isn't finishing, then opens the editable
            // detail screen with request code 101, which onActivityResult handles, and lets the
            // screen turn off.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity, MeasurementDetailActivity.class);
                    intent.putExtra("allowEdit", true);
                    startActivityForResult(intent, 101);
                    allowScreenOff();
                }
            }
        }).sendEmptyMessageDelayed(0, 1200L);
    }

    @Override
    public final void onPermissionDenied() {
    }

    @Override
    public final void onTimeout() {
        // Resets the ring, value and screen-on flag, then opens the failure screen through a
        // handler message, so it runs after this callback returns.
        beatHint.setText(R.string.measurement_failed);
        progressView.animating = false;
        progressView.animateArc(progressView.angle, 0, 500, false, false);
        beatValueView.setValue(0);
        allowScreenOff();

        (new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), MeasurementFailedActivity.class);
                    startActivity(intent);
                }
            }
        }).sendEmptyMessage(0);
    }

    @Override
    public final void onError(MeasurementError error) {
        allowScreenOff();

        // Only camera-hardware errors show a dialog and restore the touch hint; other error types
        // just clear the keep-screen-on flag.
        if (error.type == MeasurementError.ErrorType.CAMERA_HARDWARE) {
            Activity activity = getActivity();
            Dialog dialog = DialogHelper.createDialogFromResources(getActivity(), R.string.measurement_failed, R.string.camera_in_use, R.string.ok);
            if (dialog != null && !activity.isFinishing()) {
                dialog.show();
            }
            beatHint.setText(R.string.touch_to_start);
        }
    }

    public final void stopMeasuring() {
        // Stops the meter only if it is measuring; when idle, a call just resets the UI and the
        // screen flag.
        if (measurer != null && measurer.measuring) {
            measurer.release();
            measurer.stop();
        }

        // rootView is null until onCreateView runs, for example when a visibility change arrives
        // first; the views are touched only after it exists.
        if (rootView != null) {
            beatHint.setText(R.string.touch_to_start);
            progressView.animating = false;
            progressView.animateArc(progressView.angle, 0, 500, false, false);
            beatValueView.setValue(0);
        }

        allowScreenOff();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reports the "main" screen; becoming hidden, for example when swiped
        // away in a pager, stops any measurement.
        if (isVisibleToUser) {
            HrConfiguration configuration = (HrConfiguration) AppEnvironment.getInstance().configuration;
            OnboardingTracker tracker = configuration.getTrackingReporter();
            tracker.trackScreen(getActivity(), "main");
        } else {
            stopMeasuring();
        }
    }

    @Override
    public final boolean isReady() {
        // Free users are limited per day: a count of 3 or more dated today returns false and
        // offers the pro page. A count of 3 dated yesterday passes, because isToday fails.
        if (!AppEnvironment.getInstance().configuration.isPro()) {
            AppPreferences appPreferences = SettingsHolder.getSettings();
            if (DateUtils.isToday(appPreferences.lastCompletedSessionTime.get().longValue()) && appPreferences.completedSessionsCount.get().intValue() >= 3) {
                Activity activity = getActivity();
                Dialog dialog = DialogHelper.createDialogWithListeners(getActivity(), R.string.main_dialog_profeature_sessions_title, R.string.main_dialog_profeature_sessions_msg,
                        new MessageDialog.DialogCallback() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.dialog.dismiss();
                                MainScreenHelper.openGoProPage(getActivity());
                            }
                        },
                        new MessageDialog.DialogDismissListener() {
                            @Override
                            public void onDismiss(MessageDialog dialog) {
                                dialog.dialog.dismiss();
                            }
                        });

                if (dialog != null && !activity.isFinishing()) {
                    dialog.show();
                }
                return false;
            }
        }
        Activity activity = getActivity();
        Logger.forTag("dradatro.heartrate").info("MainActivity::startSession");

        return true;

    }

    @Override
    public final void reset() {
        // Starts the graph's redraw loop by initialising it, setting running and posting
        // redrawRunnable; onStopped clears running.
        if (!shouldHideGraph()) {
            beatGraphView.init();
            beatGraphView.running = true;
            beatGraphView.post(beatGraphView.redrawRunnable);
        }
    }

    @Override
    public final void onSignal(float[] dataX, float[] dataY) {
        if (!shouldHideGraph()) {
            // The arrays are stored by reference, so the graph sees the exact arrays the meter
            // passed.
            beatGraphView.values = dataX;
            beatGraphView.timestamps = dataY;
        }
    }

    @Override
    public final void onFrame() {
        if (shouldHideGraph()) {
            return;
        }
    }

    @Override
    public final void onStopped() {
        if (!shouldHideGraph()) {
            beatGraphView.running = false;
            // postInvalidateOnAnimation exists only from API 16, so older devices fall back to
            // postInvalidate.
            if (Build.VERSION.SDK_INT < 16) {
                beatGraphView.postInvalidate();
            } else {
                beatGraphView.postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public final void onStateChanged(MeasurementState state) {
        // INIT notifies the tracker and resets the ring, value and hint; COMPLETED notifies it
        // only when session tracking is enabled; ERROR collapses the ring. Other states are
        // ignored.
        switch (state) {
            case INIT:
                AdjustTracker adjustTracker = AdjustTracker.getInstance();
                adjustTracker.activityStarted();
                progressView.animating = false;
                progressView.animateArc(360, 0, 800, false, true);
                beatValueView.setValue(0);
                beatHint.setText("");
                break;
            case COMPLETED:
                if (AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
                    AdjustTracker.getInstance().activityStopped();
                }
                break;
            case ERROR:
                progressView.animating = false;
                progressView.animateArc(progressView.angle, 0, 500, false, false);
                beatValueView.setValue(0);
                break;
        }
    }

    @Override
    public final void setFingerState(MeasurementState state) {
        switch (state) {
            case VALID_HEART_RATE:
                beatHint.setText(R.string.hr_hint_valid);
                break;
            case FINGER_ON:
                // Only the off-to-on transition resets the ring, so progress builds up while the
                // finger stays on.
                if (!fingerOn) {
                    // restart the progress ring in its pulsing mode
                    progressView.animating = true;
                    progressView.angle = 0f;
                    progressView.invalidate();
                    progressView.progress = 0f;
                    progressView.speed = 0.7f;
                    progressView.step = 0.17f;
                    progressView.previousProgress = 0f;
                    progressView.quality = 0f;
                    progressView.advance();
                    fingerOn = true;
                }
                beatHint.setText(R.string.hr_hint_on);
                break;
            case FINGER_OFF:
                // Clearing fingerOn makes the next FINGER_ON restart the ring from zero.
                fingerOn = false;
                progressView.animating = false;
                progressView.animateArc(progressView.angle, 0, 500, false, false);
                beatValueView.setValue(0);
                beatHint.setText(R.string.hr_hint_off);
                break;
        }
    }

    @Override
    public final void setHeartRate(int bpm) {
        beatValueView.setValue(bpm);
    }

    /**
     * Plays one beat.
     */
    @Override
    public final void onFinishRequested() {
        // Sound needs both a working pool and the sound setting; playback runs on a new thread
        // each beat.
        if (soundPool != null && SettingsHolder.getSettings().soundOn.get().booleanValue()) {

            (new Thread() {
                @Override
                public void run() {
                    // When both the ring and music volumes are above zero, the level is 1 −
                    // ln10/ln100 = 1 − 0.5 = 0.5. If either is zero the beat plays at 0, so a
                    // muted ringer silences it even with music volume up.
                    float currentVolumeValue = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    float maxVolumeValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (currentVolumeValue > 0 && maxVolumeValue > 0) {
                        volumeLevel = (float) (1.0 - Math.log(10.0) / Math.log(100.0));
                    } else {
                        volumeLevel = 0;
                    }
                    soundPool.play(soundIds.get(1), volumeLevel, volumeLevel, 1, 0, 1f);
                }
            }).start();
        }

        // Scaling pivots on the centre, and the scale is reset to 1 so an interrupted pulse
        // restarts from normal size.
        beatHeartView.setPivotX(beatHeartView.getWidth() / 2f);
        beatHeartView.setPivotY(beatHeartView.getHeight() / 2f);
        beatHeartView.setScaleX(1f);
        beatHeartView.setScaleY(1f);

        // Cancels the previous pulse so overlapping beats don't fight over the scale.
        if (heartAnimation != null) heartAnimation.cancel();

        // CycleInterpolator(1) maps time t to sin(2πt), so over 420 ms the scale runs 1 → 1.2 → 1
        // → 0.8 → 1. The animator starts by itself.
        heartAnimation = beatHeartView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(420)
                .setInterpolator(new CycleInterpolator(1));
    }

    @Override
    public final void setSignalQuality(float quality) {
        progressView.setQuality(quality);
    }

    /**
     * The analysis is done: plays a short vibration.
     */
    @Override
    public final void onAnalysisDone() {
        // Pattern {0, 50} means no delay then 50 ms of vibration; -1 disables repeating.
        if (vibrator != null) vibrator.vibrate(new long[]{0, 50}, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the detail screen opened with 101. Result 0 clears the view model and
        // returns, result 2 is counted, and other codes are just logged.
        if (101 == requestCode) {
            switch (resultCode) {
                case 0:
                    SettingsViewModel.reset();
                    Logger.forTag("dradatro.heartrate").debug("MainActivity::deleteLastSession");
                    return;
                default:
                    break;
            }
            Logger.forTag("dradatro.heartrate").debug("MainActivity::updateLastMeasurement");
            if (resultCode == 2) {
                // The login prompt appears on every fifth such result: counts 5, 10 and 15 show
                // it, while 1–4 don't.
                int notLoggedOnMeasurements = SettingsHolder.getSettings().notLoggedOnMeasurements.get().intValue() + 1;
                SettingsHolder.getSettings().notLoggedOnMeasurements.set(notLoggedOnMeasurements);
                if (notLoggedOnMeasurements % 5 == 0) {
                    Activity activity = getActivity();
                    Dialog dialog = DialogHelper.createDialogWithListeners(getActivity(), R.string.main_dialog_notloggedon_title, R.string.main_dialog_notloggedon_msg,
                            new MessageDialog.DialogCallback() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    startActivity(new Intent(getActivity(), HrLoginActivity.class));
                                    dialog.dialog.dismiss();
                                }
                            },
                            new MessageDialog.DialogDismissListener() {
                                @Override
                                public void onDismiss(MessageDialog dialog) {
                                    dialog.dialog.dismiss();
                                }
                            });
                    if (dialog != null && !activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Call when the app intends to keep the screen on when a session is running
     */
    private void keepScreenOn() {
        // Acts only when hosted by MainActivity, marking the session running as well as keeping
        // the screen on.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSessionRunning(true);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Call when the app no longer requires to keep the screen on.
     */
    private void allowScreenOff() {
        // Also clears fingerOn, so after any stop the next FINGER_ON restarts the ring.
        fingerOn = false;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSessionRunning(false);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}

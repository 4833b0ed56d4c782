/*
 * Callback contract that HeartRateMeter calls: a readiness check, lifecycle notices, live
 * readings, the final result or an error, and MeasurementState values naming each measurement
 * stage.
 */
package app.core;

public interface MeasurementListener {
    boolean isReady();

    void onStopped();

    void onAnalysisDone();

    void setSignalQuality(float value);

    void setHeartRate(int heartRate);

    void setFingerState(MeasurementState fingerState);

    void onError(MeasurementError error);

    void onResult(MeasurementResult result);

    void onFinishRequested();

    void reset();

    void setTorchEnabled(boolean value);

    void onSignal(float[] samples, float[] trendSamples);

    void onStateChanged(MeasurementState state);

    void onFrame();

    void onTimeout();

    enum MeasurementState {
        INIT,
        ERROR,
        FINGER_OFF,
        FINGER_ON,
        VALID_HEART_RATE,
        COMPLETED,
        FAILED
    }
}

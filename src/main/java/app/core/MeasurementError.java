/*
 * Carries a failure to MeasurementListener.onError as an ErrorType plus an optional message;
 * toString shows only the type.
 */
package app.core;

public final class MeasurementError {
    public ErrorType type = null;
    String message = null;
    private String debugInfo = null;

    public enum ErrorType {
        CAMERA_HARDWARE,
        BEAT_DETECTION_FAILED,
        FLASHLIGHT_FAILED,
        CAMERA_PREVIEW
    }

    @Override
    public String toString() {
        return "" + this.type;
    }
}

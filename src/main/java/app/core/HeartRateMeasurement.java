/*
 * Groups a measurement's values as Observable fields, each built with its value class and a
 * default, so bindings can follow changes to a single value.
 */
package app.core;

import gueei.binding.Observable;

/**
 * One stored pulse measurement as the content provider's measurements table holds it.
 */
public final class HeartRateMeasurement {
    /**
     * Starts at -1 rather than 0, unlike the other numeric fields.
     */
    public final Observable<Long> serverSessionId = new Observable<Long>(Long.class, -1L);
    public final Observable<Integer> feelingId = new Observable<Integer>(Integer.class, 0);
    public final Observable<CharSequence> note = new Observable<CharSequence>(CharSequence.class, "");
    /**
     * NaN marks a temperature that was never set; NaN compares unequal to everything, itself
     * included, so checks need Float.isNaN.
     */
    public final Observable<Float> temperature = new Observable<Float>(Float.class, Float.NaN);
    /**
     * CUSTOM until a type is set.
     */
    public final Observable<MeasurementResult.SessionType> type = new Observable<MeasurementResult.SessionType>(MeasurementResult.SessionType.class, MeasurementResult.SessionType.CUSTOM);
    public final Observable<Integer> bpm = new Observable<Integer>(Integer.class, 0);
    public final Observable<Boolean> isTorchOn = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Boolean> isFrontCam = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Float> frameRate = new Observable<Float>(Float.class, 0f);
    /** Duration of the measurement in milliseconds. */
    public final Observable<Integer> time = new Observable<Integer>(Integer.class, 0);
    /**
     * Both times start at 0, the epoch, until a value is set.
     */
    public final Observable<Long> timestamp = new Observable<Long>(Long.class, 0L);
    public final Observable<Long> serverUpdatedAt = new Observable<Long>(Long.class, 0L);
    public final Observable<Boolean> isOnline = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Boolean> isSharedFb = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Boolean> isSharedGplus = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Boolean> isSharedTwitter = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Double> latitude = new Observable<Double>(Double.class, 0d);
    public final Observable<Double> longitude = new Observable<Double>(Double.class, 0d);
}

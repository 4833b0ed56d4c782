/*
 * Holds one measurement's values as observables that bound views can watch, in a lazily created
 * instance kept in a static field. reset only clears that field, so the next getInstance builds
 * new observables with their defaults. Views bound to the old instance keep its old observables,
 * so after a reset a screen has to fetch the instance again to see new values.
 */
package app.core;

import android.graphics.Point;

import gueei.binding.Observable;

/**
 * The measurement the main screen has just finished and the detail screens show and edit:
 * defaultIndex is its bpm, roundedTime its start time, lastUpdate its measuring time (ms), maxIndex its
 * confidence, point the camera preview size, title its note, scaleMode its type, count its feeling.
 */
public final class SettingsViewModel {
    private static SettingsViewModel instance;

    public final Observable<Integer> defaultIndex = new Observable<Integer>(Integer.class, 0);
    public final Observable<Long> roundedTime = new Observable<Long>(Long.class, 0L);
    public final Observable<Long> lastUpdate = new Observable<Long>(Long.class, 0L);
    public final Observable<Boolean> hasMeasurement = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Integer> maxIndex = new Observable<Integer>(Integer.class, 0);
    public final Observable<Boolean> isFinal = new Observable<Boolean>(Boolean.class, false);
    public final Observable<Boolean> isValid = new Observable<Boolean>(Boolean.class, false);
    /**
     * The only observable created without an initial value.
     */
    public final Observable<Point> point = new Observable<Point>(Point.class);
    public final Observable<String> title = new Observable<String>(String.class, "");
    /**
     * Starts as CUSTOM until a measurement sets its type.
     */
    public final Observable<MeasurementResult.SessionType> scaleMode = new Observable<MeasurementResult.SessionType>(MeasurementResult.SessionType.class, MeasurementResult.SessionType.CUSTOM);
    public final Observable<Integer> count = new Observable<Integer>(Integer.class, 0);

    public static SettingsViewModel getInstance() {
        if (instance == null) {
            instance = new SettingsViewModel();
        }
        return instance;
    }

    /**
     * Drops the current measurement; the next getInstance starts empty.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * These getters return the same objects as the public fields; title, scaleMode and count have
     * no getter and are reached only through their fields.
     */
    public Observable<Integer> getDefaultIndex() {
        return defaultIndex;
    }

    public Observable<Long> getRoundedTime() {
        return roundedTime;
    }

    public Observable<Long> getLastUpdate() {
        return lastUpdate;
    }

    public Observable<Boolean> getHasMeasurement() {
        return hasMeasurement;
    }

    public Observable<Integer> getMaxIndex() {
        return maxIndex;
    }

    public Observable<Boolean> getIsFinal() {
        return isFinal;
    }

    public Observable<Boolean> getIsValid() {
        return isValid;
    }

    public Observable<Point> getPoint() {
        return point;
    }
}

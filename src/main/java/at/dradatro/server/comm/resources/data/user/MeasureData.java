/*
 * Mutable measurement record with a getter and a setter per field, no validation and no defaults.
 */
package at.dradatro.server.comm.resources.data.user;

import at.dradatro.server.pojo.local.GpsCoordinate;

/**
 * The values of a measurement; unset values stay null.
 */
public class MeasureData {
    /**
     * Setting a field to null clears it; no setter checks ranges, so any Integer, including a
     * negative heart rate, is stored as given.
     */
    private Integer heartRate;
    private Integer measurementDuration;
    /**
     * Type and feeling are plain Integers, and nothing here limits them to known codes.
     */
    private Integer measurementType;
    private Integer feelingId;
    private String notes;
    /**
     * Float wrapper; this class does not fix the unit.
     */
    private Float temperature;
    private GpsCoordinate location;

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getMeasurementDuration() {
        return measurementDuration;
    }

    public void setMeasurementDuration(Integer measurementDuration) {
        this.measurementDuration = measurementDuration;
    }

    public Integer getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(Integer measurementType) {
        this.measurementType = measurementType;
    }

    public Integer getFeelingId() {
        return feelingId;
    }

    public void setFeelingId(Integer feelingId) {
        this.feelingId = feelingId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public GpsCoordinate getLocation() {
        return location;
    }

    /**
     * Stores the GpsCoordinate reference itself, so later changes to that object also change this
     * measurement.
     */
    public void setLocation(GpsCoordinate location) {
        this.location = location;
    }
}

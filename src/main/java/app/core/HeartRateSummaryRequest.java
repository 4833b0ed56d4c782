/*
 * Builds the sharing request for a heart-rate summary: a fixed event name, API path and category,
 * with the four figures put into the parameter map as Integers and parameter sending switched on.
 * The measurement type is sent as its numeric code.
 */
package app.core;

public final class HeartRateSummaryRequest extends SharingInfo
{
    public HeartRateSummaryRequest(int heartRate, MeasurementResult.SessionType measurementType, int numberOfMeasurements, int averageRestingHeartRate)
    {
        super("Health.heartRate.summary", ApiPath.SOCIAL_V2_SESSION);
        this.category = "activity";

        Integer value = heartRate;
        this.parameters.put("heartRate", value);

        value = MeasurementCursorMapper.typeToCode(measurementType);
        this.parameters.put("measurementType", value);

        value = numberOfMeasurements;
        this.parameters.put("numberOfMeasurements", value);

        value = averageRestingHeartRate;
        this.parameters.put("averageRestingHeartRate", value);

        this.parametersEnabled = true;
    }
}

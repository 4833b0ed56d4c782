/*
 * A Converter for the measurement list: createRequest puts updatedSince into a one-entry map as
 * the body, and parse reads the JSON answer as BodyMeasurements through WebserviceHelper.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

import at.dradatro.server.comm.resources.data.user.BodyMeasurements;

/**
 * Asks the web API for the user's measurements changed after the newest server update the device
 * holds; the answer is the BodyMeasurements that SessionDataManager.saveMeasurements merges.
 */
public final class HrListRequest implements Converter
{
    /**
     * Fixed at construction, so one request object always asks from the same point.
     */
    final long updatedSince;

    public HrListRequest(long updatedSince) {
        this.updatedSince = updatedSince;
    }

    @Override
    public final Object createRequest() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("updatedSince", updatedSince);
        return body;
    }

    @Override
    public final Object parse(String response) {
        return WebserviceHelper.parseJson(response, BodyMeasurements.class);
    }
}

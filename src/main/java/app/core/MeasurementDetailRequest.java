/*
 * Builds the body {"id": serverSessionId} that names one measurement to the web API, and turns a
 * response body into a MeasureGroup through WebserviceHelper.parseJson.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

import at.dradatro.server.comm.resources.data.user.MeasureGroup;

/**
 * Names one measurement by its server id: asks the web API for it (ServerApi.getMeasurementDetails
 * hands the raw body on; parse turns it into the MeasureGroup) or, sent to
 * ApiPath.USER_HEART_RATE_DELETE, deletes it.
 */
public final class MeasurementDetailRequest implements Converter
{
    final long serverSessionId;

    public MeasurementDetailRequest(long serverSessionId) {
        this.serverSessionId = serverSessionId;
    }

    @Override
    public final Object createRequest() {
        Map<String, Object> body = new HashMap<String, Object>();
        // The key is the server's session id, not the local row's _ID.
        body.put("id", serverSessionId);
        return body;
    }

    @Override
    public final Object parse(String response) {
        return WebserviceHelper.parseJson(response, MeasureGroup.class);
    }
}

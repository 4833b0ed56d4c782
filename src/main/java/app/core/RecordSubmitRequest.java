/*
 * Passes the MeasureGroup through unchanged as the request object and parses the whole JSON
 * response text back into a MeasureGroup through WebserviceHelper.
 */
package app.core;

import at.dradatro.server.comm.resources.data.user.MeasureGroup;

/**
 * Uploads one stored measurement in the form SessionDataManager.getMeasureGroup builds; the answer
 * is the group as the server stored it, with its server id.
 */
public final class RecordSubmitRequest implements Converter
{
    final MeasureGroup measureGroup;

    public RecordSubmitRequest(MeasureGroup measureGroup) {
        this.measureGroup = measureGroup;
    }

    @Override
    public final Object createRequest() {
        return measureGroup;
    }

    @Override
    public final Object parse(String response) {
        return WebserviceHelper.parseJson(response, MeasureGroup.class);
    }
}

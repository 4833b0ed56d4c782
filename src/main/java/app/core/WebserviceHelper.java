/*
 * JSON parsing shared by the converters: null or empty input, or a null class, gives null, and any
 * exception thrown while parsing is logged and also gives null, so callers only need a null check.
 */
package app.core;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class WebserviceHelper
{
    protected static <T> T parseJson(String json, Class<T> cls) {
        if (json == null || json.equals("") || cls == null) {
            return null;
        }
        try {
            return GsonInstrumentation.fromJson(new Gson(), json, cls);
        }
        catch (Exception ex) {
            Logger.withTag("webserviceDataConverter").error("unmarshall::Ex", ex);
            return null;
        }
    }
}

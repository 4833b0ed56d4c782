/*
 * Each report starts with a fresh attribute map that holds the advertising id once one is set,
 * then adds the call's own values. Events go out under the one event type; failures go out with
 * their name.
 */
package app.core;

import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the device's advertising id and reports events and handled failures to New Relic, each
 * with the advertising id among its attributes.
 */
public final class AdvertisingIdStore {
    static final String EVENT_TYPE = "AppEvent";
    /**
     * Volatile, so an id set on one thread is seen by reports made on others. While it is null, no
     * advertisingId attribute is added.
     */
    static volatile String advertisingId;

    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    /** Records the event name with its attributes. */
    public static void track(String name, Attribute... attributes) {
        Map<String, Object> values = attributes();
        for (Attribute attribute : attributes) {
            // Caller attributes go in after the id, so one named advertisingId replaces it, and a
            // repeated name keeps its last value.
            values.put(attribute.name, attribute.value);
        }
        NewRelic.recordCustomEvent(EVENT_TYPE, name, values);
    }

    /** Records a handled failure under the name. */
    public static void track(String name, Throwable throwable) {
        trackException(name, throwable, false);
    }

    /** Records a handled failure under the name; with log it is also written to the log. */
    public static void trackException(String name, Throwable throwable, boolean log) {
        if (log) {
            Logger.tag(name).error(String.valueOf(throwable), throwable);
        }
        Map<String, Object> values = attributes();
        values.put("name", name);
        // recordHandledException takes an Exception, so an Error or other Throwable is wrapped in
        // a new Exception with it as the cause.
        Exception exception = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
        NewRelic.recordHandledException(exception, values);
    }

    /** The user changed: drops the session attributes that went with the user's reports. */
    public static void reset() {
        // Only custom attributes are removed; the stored advertising id stays and goes out again
        // with later reports.
        NewRelic.removeAllAttributes();
    }

    private static Map<String, Object> attributes() {
        Map<String, Object> values = new HashMap<String, Object>();
        if (advertisingId != null) {
            values.put("advertisingId", advertisingId);
        }
        return values;
    }
}

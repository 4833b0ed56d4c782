// Stands in for the Apptimize SDK (com.apptimize.Apptimize, A/B tests), which no registry serves.
// With no Apptimize server it enrolls in no test; it records what the app hands it.
package com.apptimize;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Apptimize {
    /** The tests the user is enrolled in, by test key. */
    public static final Map<String, ApptimizeTestInfo> testInfo = new HashMap<String, ApptimizeTestInfo>();
    /** The user attributes set, by name. */
    public static final Map<String, Object> userAttributes = new HashMap<String, Object>();
    /** The events tracked, in order. */
    public static final List<String> trackedEvents = new ArrayList<String>();
    /** The app key given to setup, null before. */
    public static String appKey;
    public static ApptimizeOptions options;

    /**
     * The context argument is ignored in this stub, unlike the Apptimize SDK, whose setup needs
     * it.
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        Apptimize.appKey = appKey;
        Apptimize.options = options;
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return testInfo;
    }

    public static void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
    }

    public static void setUserAttribute(String name, int value) {
        userAttributes.put(name, value);
    }

    public static void track(String eventName) {
        trackedEvents.add(eventName);
    }
}

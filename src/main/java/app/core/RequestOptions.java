/*
 * A plain holder: enabled starts false, and label and extras start null until set.
 */
package app.core;

import java.util.HashMap;

/**
 * A screen event for the push service, relayed to the tracker: with enabled it is posted as the
 * in-app event label with extras, otherwise the extras are sent as tags.
 */
public final class RequestOptions {
    public boolean enabled;
    public String label;
    public HashMap<String, Object> extras;
}

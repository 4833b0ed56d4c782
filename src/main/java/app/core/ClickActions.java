/*
 * Holds one ad click's action type and writes it out as JSON for queuing.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The kinds of actions a click on a native ad leads to; an instance is one such click, as
 * EventQueue queues it.
 */
public final class ClickActions {

    public enum ActionType {
        OPEN_LINK
    }

    private final ActionType type;

    public ClickActions(ActionType type) {
        this.type = type;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The value is the constant's name, e.g. "OPEN_LINK". A string under a fixed key can't
            // make put throw, so the catch never empties the result.
            json.put("type", type.name());
        } catch (JSONException ignored) {
        }
        return json;
    }
}

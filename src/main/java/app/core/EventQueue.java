/*
 * Collects ClickActions in one process-wide list guarded by its own lock. enqueue appends to it.
 * drainToJson copies and clears the list under the lock, then serializes the copy outside it,
 * returning an empty string when nothing is pending.
 */
package app.core;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class EventQueue {

    private static final List<ClickActions> pending = new ArrayList<>();

    public static void enqueue(ClickActions clickActions) {
        synchronized (pending) {
            pending.add(clickActions);
        }
    }

    public static String drainToJson() {
        final List<ClickActions> snapshot;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return "";
            }
            snapshot = new ArrayList<>(pending);
            pending.clear();
        }
        final JSONArray arr = new JSONArray();
        for (ClickActions cc : snapshot) {
            arr.put(cc.toJson());
        }
        return JSONArrayInstrumentation.toString(arr);
    }
}

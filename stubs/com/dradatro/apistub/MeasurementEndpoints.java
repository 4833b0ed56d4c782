// Stands in for the web API's heart-rate measurement endpoints (ServerApi.syncHrList, submitRecord
// and the delete, ApiPath.USER_HEART_RATE_DELETE), mounted on the web API replacement ApiServer;
// the measurements live in memory.
package com.dradatro.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeasurementEndpoints {
    /** Each user's measure groups (MeasureGroup's fields), with the server's "updatedAt". */
    private final Map<Integer, List<JsonObject>> groups = new HashMap<>();
    private long nextId = 1;
    /** The "updatedSince" of each list request, in order. */
    public final List<Long> updatedSinceAsked = new CopyOnWriteArrayList<>();

    public void mount(ApiServer server) {
        server.on("POST", "/runsessions/synclist", call -> syncList(call.user(), call.json()));
        server.on("POST", "/runsessions/{0}/heartrate", call -> submit(call.user(), call.json()));
        server.on("POST", "/users/heartrate/delete", call -> delete(call.user(), call.json()));
    }

    /** Keeps a measure group for the user as an upload would; returns it with its server id. */
    public synchronized JsonObject submit(ApiServer.User user, JsonObject group) {
        List<JsonObject> own = measurements(user);
        JsonObject stored = null;
        JsonElement id = group.get("id");
        for (JsonObject existing : own) {
            if (id != null && !id.isJsonNull() && existing.get("id").getAsLong() == id.getAsLong()) {
                stored = existing;
            }
        }
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("id", nextId++);
            own.add(stored);
        }
        for (Map.Entry<String, JsonElement> field : group.entrySet()) {
            if (!field.getKey().equals("id")) {
                stored.add(field.getKey(), field.getValue());
            }
        }
        stored.addProperty("updatedAt", System.currentTimeMillis());
        return stored;
    }

    /** Deletes the user's measure group of the request's "id". */
    synchronized JsonObject delete(ApiServer.User user, JsonObject request) {
        long id = request.get("id").getAsLong();
        measurements(user).removeIf(group -> group.get("id").getAsLong() == id);
        return new JsonObject();
    }

    /** The user's measure groups changed after "updatedSince" (BodyMeasurements' form). */
    synchronized JsonObject syncList(ApiServer.User user, JsonObject request) {
        long updatedSince = request.has("updatedSince") ? request.get("updatedSince").getAsLong() : 0L;
        updatedSinceAsked.add(updatedSince);
        JsonArray changed = new JsonArray();
        for (JsonObject group : measurements(user)) {
            if (group.get("updatedAt").getAsLong() > updatedSince) {
                changed.add(group);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("measureGroups", changed);
        return answer;
    }

    public synchronized List<JsonObject> measurements(ApiServer.User user) {
        List<JsonObject> own = groups.get(user.id);
        if (own == null) {
            own = new ArrayList<>();
            groups.put(user.id, own);
        }
        return own;
    }
}

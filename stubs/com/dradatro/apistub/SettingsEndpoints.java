// Stands in for the web API's app settings endpoint (ServerApi.getAppSettings, the server flags the
// app keeps in FeatureFlags), mounted on the web API replacement ApiServer; it answers the settings
// it holds, which a caller changes with set().
package com.dradatro.apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class SettingsEndpoints {
    /** The settings as AppSettings names them; a name left out means the app's default. */
    private final JsonObject settings = new JsonObject();

    public void mount(ApiServer server) {
        server.on("GET", "/settings/apps", call -> answer());
    }

    public synchronized void set(String name, JsonElement value) {
        settings.add(name, value);
    }

    private synchronized JsonObject answer() {
        return settings.deepCopy();
    }
}

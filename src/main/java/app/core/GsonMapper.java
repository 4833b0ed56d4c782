/*
 * Serializes objects of one class to JSON and back through Gson wrapped by GsonInstrumentation,
 * with the target class fixed at construction so parse needs no type argument.
 */
package app.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public final class GsonMapper<T> implements StringConverter<T> {

    private Class<T> type;

    public GsonMapper(final Class<T> type) {
        super();
        this.type = type;
    }

    @Override
    public String format(final T object) {
        final Gson gson = new Gson();

        return GsonInstrumentation.toJson(gson, object);
    }

    @Override
    public T parse(final String json) {
        // Null or empty input returns null without invoking Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        T result = null;

        try {
            final Gson gson = new Gson();
            result = GsonInstrumentation.fromJson(gson, json, type);
        } catch (final Exception e) {
            final String msg = "Could not deserialize json of type " + type;
            Logger.forTag("GsonDataMapper").log(msg);
        }

        return result;
    }
}

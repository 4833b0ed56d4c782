/*
 * Adapts a Gson instance to JsonConverter, routing both parsing and serialization through the
 * GsonInstrumentation wrappers instead of calling Gson directly.
 */
package app.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.reflect.Type;

/** Default Java-Object to JSON and reverting. */
public final class GsonJsonConverter implements JsonConverter {
  private final Gson gson;

  public GsonJsonConverter(Gson gson) {
    this.gson = gson;
  }

  @Override
  public final <T> T fromJson(String json, Type typeOfT) throws  JsonSyntaxException  {
    // Null or empty input yields null instead of a parse error.
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    com.google.gson.Gson gson1 = this.gson;
    if (!(gson1 instanceof com.google.gson.Gson)) {
      return this.gson.fromJson(json, typeOfT);
    }
    // Unchecked cast: the caller's Type decides T, so a mismatch surfaces later as a
    // ClassCastException where the result is used.
    return (T) GsonInstrumentation.fromJson(gson1, json, typeOfT);
  }

  @Override
  public final String toJson(Object object) {
    com.google.gson.Gson gson1 = this.gson;
    if (!(gson1 instanceof com.google.gson.Gson)) {
      return this.gson.toJson(object);
    }
    return GsonInstrumentation.toJson(gson1, object);
  }
}

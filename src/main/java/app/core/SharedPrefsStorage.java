/*
 * Key-value store over a private SharedPreferences file. Every value is written as a string, and
 * load returns the stored string cast to the caller's type.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class SharedPrefsStorage implements KeyValueStore {
  private final ArrayList<Object> changeListener;
  private final SharedPreferences preferences;

  public SharedPrefsStorage(Context context, String name) {
    this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    this.changeListener = new ArrayList();
  }

  @Override
  public final <T> boolean save(String key, T value) {
    // String.valueOf turns a null value into the text "null"; commit writes synchronously and
    // returns whether the write succeeded.
    final boolean committed = preferences.edit().putString(key, String.valueOf(value)).commit();
    // registered listeners are not notified
    for (Object listener : (ArrayList) changeListener.clone()) {
    }
    return committed;
  }

  @Override
  public final <T> T load(String key) {
    // Missing keys give null; the cast is unchecked, so a T other than String fails with
    // ClassCastException at the caller.
    return (T) preferences.getString(key, null);
  }

  @Override
  public final boolean contains(String key) {
    return preferences.contains(key);
  }
}

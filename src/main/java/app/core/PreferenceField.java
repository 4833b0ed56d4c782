/*
 * Wraps one SharedPreferences entry as an observable value that binding code can watch. Each field
 * registers itself under its key in a static map, reads its stored value lazily on the first get,
 * and writes every set straight back to preferences before notifying observers. Values are stored
 * as native preference types, or as strings through a StringConverter when one is given. init must
 * run before any field is read or created from a string resource, because the preferences and
 * application context are static and set only there.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;

import com.cardiio.cardiio.iphone.R;

import gueei.binding.Observable;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class PreferenceField<T> extends Observable<T> {
    protected static Context appContext;
    public static SharedPreferences sharedPreferences;
    /**
     * Registry by key, used by the static lookups below.
     */
    private static Map<String, PreferenceField<?>> instances = new HashMap();
    /**
     * Converters map values to and from the string form saved with putString; the integer, long
     * and float versions throw NumberFormatException on text they cannot parse.
     */
    public static StringConverter<Integer> INT_CONVERTER = new StringConverter() {
        @Override
        public final Object parse(String str) {
            return Integer.valueOf(Integer.parseInt(str));
        }

        @Override
        public final String format(Object obj) {
            return ((Integer) obj).toString();
        }
    };
    public static StringConverter<Long> LONG_CONVERTER = new StringConverter() {
        @Override
        public final Object parse(String str) {
            return Long.valueOf(Long.parseLong(str));
        }

        @Override
        public final String format(Object obj) {
            return ((Long) obj).toString();
        }
    };
    public static StringConverter<Float> FLOAT_CONVERTER = new StringConverter() {
        @Override
        public final Object parse(String str) {
            return Float.valueOf(Float.parseFloat(str));
        }

        @Override
        public final String format(Object obj) {
            return ((Float) obj).toString();
        }
    };
    public static StringConverter<CharSequence> STRING_CONVERTER = new StringConverter() {
        @Override
        public final Object parse(String str) {
            return str;
        }

        @Override
        public final String format(Object obj) {
            return ((CharSequence) obj).toString();
        }
    };
    public static StringConverter<Double> DOUBLE_CONVERTER = new StringConverter() {
        // Unparseable values read as zero
        private Double parseOrZero(String str) {
            try {
                return Double.valueOf(Double.parseDouble(str));
            } catch (NumberFormatException unused) {
                return Double.valueOf(0.0d);
            }
        }

        @Override
        public final Object parse(String str) {
            return parseOrZero(str);
        }

        @Override
        public final String format(Object obj) {
            return ((Double) obj).toString();
        }
    };
    /**
     * False until the first get copies the stored value into the observable; later gets return the
     * in-memory value.
     */
    private boolean loaded;
    /**
     * True only inside setFromPrefs, where it keeps doSetValue from touching changed.
     */
    private boolean suppressSave = false;
    public String key;
    public T defaultValue;
    public StringConverter<T> converter;
    /**
     * Becomes true the first time a set replaces a non-null current value with a different one,
     * and this class never resets it.
     */
    public boolean changed;

    /**
     * Returns null instead of throwing when there is no field, no converter, or the converter
     * fails; for example, INT_CONVERTER on "abc" gives null.
     */
    public static <T> T parseValue(PreferenceField<T> preferenceField, String str) {
        if (preferenceField == null || preferenceField.converter == null) {
            return null;
        }
        try {
            return preferenceField.converter.parse(str);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * The key must already be registered; set goes through doSetValue, so the value is saved and
     * observers are notified.
     */
    public static <T> void setValueByKey(String str, T t) {
        ((PreferenceField) instances.get(str)).set(t);
    }

    public static PreferenceField getField(String str) {
        return (PreferenceField) instances.get(str);
    }

    /**
     * Re-reads a key from preferences into its field with a notifying set, which also writes the
     * value back; unknown keys and absent stored values are ignored. A stored value is turned into
     * text and parsed when the field has a converter, and is otherwise set as it is.
     */
    public static void loadValue(String str) {
        PreferenceField preferenceField = (PreferenceField) instances.get(str);
        if (preferenceField == null) {
            return;
        }
        Object obj = sharedPreferences.getAll().get(str);
        if (obj == null) {
            return;
        }
        if (preferenceField.converter == null) {
            preferenceField.set(obj);
        } else {
            preferenceField.set(preferenceField.converter.parse(obj.toString()));
        }
    }

    public static void init(Application application) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        appContext = application.getApplicationContext();
    }

    public PreferenceField(Class<T> cls, String str, T t, StringConverter<T> stringConverter) {
        super(cls);
        this.key = str;
        // Registering here means a later field with the same key replaces the earlier one in every
        // static lookup.
        instances.put(this.key, this);
        this.defaultValue = t;
        this.converter = stringConverter;
        this.changed = false;
    }

    public PreferenceField(Class<T> cls, @StringRes int i, T t) {
        this(cls, appContext.getString(i), t, null);
    }

    public PreferenceField(Class<T> cls, String str, T t) {
        this(cls, str, t, null);
    }

    /**
     * Always binds to the notification-time key and stores the Calendar through the given
     * converter.
     */
    public PreferenceField(Class cls, Calendar calendar, CalendarTimeConverter calendarTimeConverter) {
        this(cls, appContext.getString(R.string.pref_key_notification_time), (T) calendar, (StringConverter<T>) calendarTimeConverter);
    }

    public final void setQuietly(T t) {
        super.setWithoutNotify(t);
    }

    @Override
    protected final void doSetValue(T t, Collection<Object> collection) {
        // A null set stores and publishes the default instead; for example, set(null) on a field
        // with default 5 saves 5.
        T obj = t == null ? this.defaultValue : t;
        if (!this.suppressSave) {
            // When not suppressed and the current value is non-null, changed records whether the
            // new value differs: a current 3 with a new 3 leaves it false, and a new 4 sets it
            // true. This get() may itself trigger the first load from preferences.
            T t2 = get();
            if (!(t2 == null || this.changed)) {
                this.changed = true ^ t2.equals(obj);
            }
        }
        // A converter takes precedence over the type checks. A value of any other type with no
        // converter is not written, but observers are still notified.
        if (this.converter != null) {
            sharedPreferences.edit().putString(this.key, this.converter.format(obj)).apply();
        } else if (obj instanceof Float) {
            sharedPreferences.edit().putFloat(this.key, ((Float) obj).floatValue()).apply();
        } else if (obj instanceof Integer) {
            sharedPreferences.edit().putInt(this.key, ((Integer) obj).intValue()).apply();
        } else if (obj instanceof String) {
            sharedPreferences.edit().putString(this.key, (String) obj).apply();
        } else if (obj instanceof Long) {
            sharedPreferences.edit().putLong(this.key, ((Long) obj).longValue()).apply();
        } else if (obj instanceof Boolean) {
            sharedPreferences.edit().putBoolean(this.key, ((Boolean) obj).booleanValue()).apply();
        }
        // The base call runs after the write, so observers see a value that is already in
        // preferences.
        super.doSetValue(obj, collection);
    }

    @Override
    public final T get() {
        // The first get loads from preferences with defaultValue as the fallback. For a converter
        // field the default goes through toString and then parse: an Integer default of 7 is read
        // as "7" and parsed back to 7 when the key is absent. Numeric and boolean fields without a
        // converter unbox the default, so they need a non-null one.
        if (!this.loaded) {
            if (this.converter != null) {
                String str = this.key;
                super.setWithoutNotify(this.converter.parse(sharedPreferences.getString(str, this.defaultValue == null ? null : this.defaultValue.toString())));
            } else if (getType().equals(Float.class)) {
                super.setWithoutNotify((T) Float.valueOf(sharedPreferences.getFloat(this.key, ((Float) this.defaultValue).floatValue())));
            } else if (getType().equals(Integer.class)) {
                super.setWithoutNotify((T) Integer.valueOf(sharedPreferences.getInt(this.key, ((Integer) this.defaultValue).intValue())));
            } else if (getType().equals(Long.class)) {
                super.setWithoutNotify((T) Long.valueOf(sharedPreferences.getLong(this.key, ((Long) this.defaultValue).longValue())));
            } else if (getType().equals(Boolean.class)) {
                super.setWithoutNotify((T) Boolean.valueOf(sharedPreferences.getBoolean(this.key, ((Boolean) this.defaultValue).booleanValue())));
            } else if (getType().equals(String.class)) {
                super.setWithoutNotify((T) sharedPreferences.getString(this.key, (String) this.defaultValue));
            }
            // Set even when no branch matched, so the load is attempted only once.
            this.loaded = true;
        }
        return super.get();
    }

    // Sets the value without updating the changed flag
    public final void setFromPrefs(T t) {
        this.suppressSave = true;
        // The value is still saved and observers are notified; only the changed bookkeeping is
        // skipped.
        super.set(t);
        this.suppressSave = false;
    }
}

/*
 * Checks PreferenceField against the SharedPreferences it writes to, which init builds from the
 * application and every field shares through a static. Fields without a converter store their own
 * type, and fields with one store a string and parse it on read. Each test then builds new fields
 * over the same keys, to show that values come from storage and not from the object that wrote
 * them.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** PreferenceField's storage: each type under its key, through the converters, read back anew. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFieldTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // init must run before any field is built or read; the shared preferences it sets are read
        // directly in the checks below.
        PreferenceField.init(RuntimeEnvironment.getApplication());
        prefs = PreferenceField.sharedPreferences;
    }

    @Test
    public void valuesAreStoredUnderTheirKeysAndReadBackByNewFields() {
        // Raw constructors: the Class argument chooses the storage type, and the third argument is
        // returned while the key is unset.
        PreferenceField<Integer> count = new PreferenceField(Integer.class, "count", 3);
        PreferenceField<Long> since = new PreferenceField(Long.class, "since", -1L, PreferenceField.LONG_CONVERTER);
        PreferenceField<Float> weight = new PreferenceField(Float.class, "weight", 75f, PreferenceField.FLOAT_CONVERTER);
        // SharedPreferences has no CharSequence setter, so this type goes through
        // STRING_CONVERTER.
        PreferenceField<CharSequence> mail = new PreferenceField(CharSequence.class, "mail", "", PreferenceField.STRING_CONVERTER);
        PreferenceField<Boolean> sound = new PreferenceField(Boolean.class, "sound", true);
        PreferenceField<String> name = new PreferenceField(String.class, "name", "none");
        PreferenceField<Double> factor = new PreferenceField(Double.class, "factor", 1.5d, PreferenceField.DOUBLE_CONVERTER);

        // unset: the defaults
        assertEquals(Integer.valueOf(3), count.get());
        assertEquals(Long.valueOf(-1L), since.get());
        assertEquals(75f, weight.get(), 0f);
        assertEquals(Boolean.TRUE, sound.get());
        assertEquals("none", name.get());

        count.set(7);
        // A 13-digit long, beyond the int range, shows that the converter keeps every digit.
        since.set(1234567890123L);
        weight.set(80.5f);
        mail.set("a@b.c");
        sound.set(false);
        name.set("Eva");
        factor.set(2.25d);

        // a converter stores its string form, the others their own type
        assertEquals("1234567890123", prefs.getString("since", null));
        // The float is stored as its decimal text, "80.5".
        assertEquals("80.5", prefs.getString("weight", null));
        assertEquals(7, prefs.getInt("count", 0));
        assertFalse(prefs.getBoolean("sound", true));

        // New fields over the same keys return the stored values and ignore their own defaults.
        assertEquals(Integer.valueOf(7), new PreferenceField(Integer.class, "count", 3).get());
        assertEquals(Long.valueOf(1234567890123L), new PreferenceField(Long.class, "since", -1L, PreferenceField.LONG_CONVERTER).get());
        assertEquals(80.5f, (Float) new PreferenceField(Float.class, "weight", 75f, PreferenceField.FLOAT_CONVERTER).get(), 0f);
        assertEquals("a@b.c", new PreferenceField(CharSequence.class, "mail", "", PreferenceField.STRING_CONVERTER).get());
        assertEquals(Boolean.FALSE, new PreferenceField(Boolean.class, "sound", true).get());
        assertEquals("Eva", new PreferenceField(String.class, "name", "none").get());
        assertEquals(2.25d, (Double) new PreferenceField(Double.class, "factor", 1.5d, PreferenceField.DOUBLE_CONVERTER).get(), 0d);

        // an unparseable stored double reads as zero
        prefs.edit().putString("factor", "x").commit();
        assertEquals(0d, (Double) new PreferenceField(Double.class, "factor", 1.5d, PreferenceField.DOUBLE_CONVERTER).get(), 0d);
    }

    @Test
    public void resourceKeysAndTheTimeConverterOfAppPreferences() {
        // AppPreferences takes its keys from resources; key holds the resolved strings.
        AppPreferences settings = new AppPreferences();
        assertEquals("sound_on", settings.soundOn.key);
        assertEquals("notification_time", settings.calendarSetting.key);

        settings.soundOn.set(false);
        // The date part is 1 January 1970; the read-back checks only the hour and minute.
        settings.calendarSetting.set(new GregorianCalendar(1970, 0, 1, 7, 15));
        assertFalse(prefs.getBoolean("sound_on", true));

        AppPreferences again = new AppPreferences();
        assertFalse(again.soundOn.get());
        // autoStart was never set, so this is its default.
        assertTrue(again.autoStart.get());
        Calendar time = again.calendarSetting.get();
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, time.get(Calendar.MINUTE));
    }

    @Test
    public void changesFromTheSettingsScreenAndTheChangedMarker() {
        PreferenceField<Long> since = new PreferenceField(Long.class, "since", -1L, PreferenceField.LONG_CONVERTER);
        PreferenceField<Boolean> vibrate = new PreferenceField(Boolean.class, "vibrate", true);

        // a value the settings screen stored under the key is loaded and parsed
        prefs.edit().putString("since", "42").commit();
        // loadValue reads the key from storage and converts it, so since.get() then returns the
        // Long 42.
        PreferenceField.loadValue("since");
        assertEquals(Long.valueOf(42L), since.get());
        // Sets the field by its key string alone, without the vibrate reference.
        PreferenceField.setValueByKey("vibrate", false);
        assertFalse(vibrate.get());

        // setFromPrefs leaves the marker alone, a differing set raises it, null stores the default
        since.setFromPrefs(5L);
        assertFalse(since.changed);
        since.set(6L);
        // 6 differs from the current 5, so changed is raised.
        assertTrue(since.changed);
        // null is not stored: the default -1 is written instead, in its converter's string form.
        since.set(null);
        assertEquals(Long.valueOf(-1L), since.get());
        assertEquals("-1", prefs.getString("since", null));
    }
}

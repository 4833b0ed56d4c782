/*
 * Checks that the tags sent to the push service carry the last stored heart-rate session and a
 * session count of one. Preferences and a configuration with push switched on are set first, then
 * one session is stored, and only after that is push set up and the tags built, so the tags come
 * from stored data.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dradatro.android.heartrate.HrConfiguration;
import com.dradatro.android.heartrate.R;
import com.dradatro.android.heartrate.provider.HrContentProvider;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push helper the start creates sends the last measurement among the user's tags. */
@RunWith(RobolectricTestRunner.class)
public class PushTagsTest {

    @Test
    public void tagsCarryTheLastMeasurement() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceField.init(app);
        // Push is switched on by overriding the flag; this configuration is initialised and
        // installed in the app environment before push setup reads it.
        HrConfiguration configuration = new HrConfiguration() {
            @Override public boolean isPushWooshEnabled() { return true; }
        };
        configuration.init(app);
        AppEnvironment.getInstance().configuration = configuration;
        // a phone creates the manifest's provider before the app runs; Robolectric on first use
        Robolectric.setupContentProvider(HrContentProvider.class, app.getString(R.string.flavor_contentprovider_sqlite));
        // Expected tags trace from here: 90000 ms is 00:01:30 after the epoch and the tag keeps
        // only the minutes, and feeling 5 comes out as "good".
        HeartRateMeasurement measurement = new HeartRateMeasurement();
        measurement.timestamp.set(90000L);
        measurement.type.set(MeasurementResult.SessionType.AFTER_SPORT);
        measurement.bpm.set(72);
        measurement.feelingId.set(5);
        SessionDataManager.getInstance(app).addSession(measurement);

        // An empty anonymous subclass is enough to call the setup, which fills the helper instance
        // read on the next line.
        new ApplicationStarter() { }.initPushWoosh(app);
        Map<String, Object> tags = PushWooshHelper.instance.buildUserTags();

        assertEquals("1970-01-01 00:01", tags.get("last_activity_at"));
        assertEquals("after_sport", tags.get("last_workout_type"));
        assertEquals(72, tags.get("last_activity_heart_rate"));
        assertEquals("good", tags.get("last_activity_feeling"));
        assertEquals(1, tags.get("amount_of_activities"));
    }
}

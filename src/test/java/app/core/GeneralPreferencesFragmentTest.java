/*
 * Puts GeneralPreferencesFragment into a set-up activity and drives its rows as list clicks. The
 * first three rows are switches backed by AppPreferences fields; the test checks both the shared
 * SettingsHolder instance and a freshly built AppPreferences, so a value kept only in memory would
 * fail. The fourth row starts TutorialActivity, which is then built from the captured intent and
 * stepped through with its button.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.activities.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The general settings screen: its switches store what AppPreferences reads, its tutorial entry. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPreferencesFragmentTest {
    private FragmentActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // PreferenceField gets the application before any AppPreferences is built, including the
        // second one in the first test.
        PreferenceField.init(RuntimeEnvironment.getApplication());
        // A new AppPreferences per test, so the instance the assertions read is the one the
        // screen's changes must reach.
        SettingsHolder.settings = new AppPreferences();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GeneralPreferencesFragment()).commitNow();
        // android.R.id.list is the ListView a preference fragment lays its rows out in; every
        // click below goes through it.
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    @Test
    public void eachSwitchIsStoredAndReachesTheAppSettings() {
        AppPreferences settings = SettingsHolder.settings;
        // the screen starts from AppPreferences' defaults
        assertTrue(((CheckBoxPreference) list.getAdapter().getItem(0)).isChecked());
        assertTrue(settings.soundOn.get());
        assertTrue(settings.autoStart.get());
        assertTrue(settings.autoShareView.get());

        // Rows 0, 1 and 2 are each clicked once, turning every switch from true to false.
        for (int row = 0; row < 3; row++) {
            list.performItemClick(null, row, 0);
        }

        // the settings the main screen holds follow at once, and a new reader finds them stored
        assertFalse(settings.soundOn.get());
        assertFalse(settings.autoStart.get());
        assertFalse(settings.autoShareView.get());
        // A second instance reads the stored values, not the first instance's memory.
        AppPreferences stored = new AppPreferences();
        assertFalse(stored.soundOn.get());
        assertFalse(stored.autoStart.get());
        assertFalse(stored.autoShareView.get());
    }

    @Test
    public void theTutorialEntryOpensTheTutorialWhichStepsThroughItsPages() {
        // Row 3 is the tutorial entry; the shadow activity captures the started intent instead of
        // running it.
        list.performItemClick(null, 3, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup();
        ViewPager pager = (ViewPager) tutorial.get().findViewById(R.id.activity_tutorial_pager);
        Button next = (Button) tutorial.get().findViewById(R.id.activity_tutorial_button);
        assertEquals(3, pager.getAdapter().getCount());
        // Two clicks move from page 0 to page 2, the last of 3; the button then shows the done
        // text, and only the third click finishes the activity.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.tutorial_done), next.getText().toString());
        assertFalse(tutorial.get().isFinishing());
        next.performClick();
        assertTrue(tutorial.get().isFinishing());
    }
}

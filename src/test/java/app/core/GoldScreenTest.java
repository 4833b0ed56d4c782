/*
 * Covers the path from the main screen's free limit to the gold screen, and navigation inside the
 * gold screen. The first test sets today's completed-session time and count so MainFragment
 * reports not ready and shows its limit dialog; the dialog's confirm starts GoldActivity, which is
 * then built from that intent. Both tests count the benefit list's rows and open a benefit's
 * detail by clicking position 2.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import com.dradatro.android.heartrate.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class GoldScreenTest {

    /**
     * A free user past the day's measurements gets the free-limit dialog; its button opens the gold
     * screen: its benefits list, and a benefit's detail on a tap.
     */
    @Test
    public void freeLimitDialogOpensTheGoldScreenWithBenefitsAndTheirDetail() {
        // created, not started: the main screen's footer loader (the last measurement) stays out of it
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // Added with commitNow, so the fragment exists before the settings below are changed.
        MainFragment fragment = new MainFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppPreferences settings = SettingsHolder.getSettings();
        // today as the framework's clock has it
        settings.lastCompletedSessionTime.set(ShadowSystem.currentTimeMillis());
        // With three sessions completed today, the fragment is expected to be past its free limit.
        settings.completedSessionsCount.set(3);

        // At the limit isReady returns false, and the latest dialog is then the limit dialog whose
        // confirm button starts the next activity.
        assertFalse(fragment.isReady());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_confirm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the captured intent and made visible so its views can take clicks; idling
        // then runs the work it posted to the main looper.
        GoldActivity gold = Robolectric.buildActivity(GoldActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) gold.findViewById(R.id.fragment_gold_benefit_list);
        // the gold header, the heart rate section and its three benefits
        assertEquals(5, list.getCount());
        assertEquals("Heart Rate", ((AppSection) list.getItemAtPosition(1)).title);
        Benefit benefit = (Benefit) list.getItemAtPosition(2);
        assertEquals("Unlimited measurements", benefit.title);

        // Position 2 is the first benefit, after the header and the section row.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unlimited measurements",
                ((TextView) gold.findViewById(R.id.fragment_gold_benefit_title)).getText().toString());
        assertEquals(gold.getString(R.string.premium_heartrate_unlimited_description),
                ((TextView) gold.findViewById(R.id.fragment_gold_benefit_description)).getText().toString());
    }

    /**
     * Back from a benefit's detail shows the benefits list again, not an empty list.
     */
    @Test
    public void backFromABenefitShowsTheBenefitsListAgain() {
        GoldActivity gold = Robolectric.buildActivity(GoldActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) gold.findViewById(R.id.fragment_gold_benefit_list)).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Back from the detail; 5 rows again means the list shows its header, section and three
        // benefits rather than coming back empty.
        gold.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((ListView) gold.findViewById(R.id.fragment_gold_benefit_list)).getCount());
    }
}

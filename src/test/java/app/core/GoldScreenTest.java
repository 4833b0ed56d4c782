package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoldScreenTest {

    /** The go-pro page opens the gold screen: its benefits list, and a benefit's detail on a tap. */
    @Test
    public void goProPageShowsBenefitsAndTheirDetail() {
        FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);
        MainScreenHelper.openGoProPage(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        GoldActivity gold = Robolectric.buildActivity(GoldActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) gold.findViewById(R.id.fragment_gold_benefit_list);
        // the gold header, the heart rate section and its three benefits
        assertEquals(5, list.getCount());
        assertEquals("Heart Rate", ((AppSection) list.getItemAtPosition(1)).title);
        Benefit benefit = (Benefit) list.getItemAtPosition(2);
        assertEquals("Unlimited measurements", benefit.title);

        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unlimited measurements",
                ((TextView) gold.findViewById(R.id.fragment_gold_benefit_title)).getText().toString());
        assertEquals(gold.getString(R.string.premium_heartrate_unlimited_description),
                ((TextView) gold.findViewById(R.id.fragment_gold_benefit_description)).getText().toString());
    }
}

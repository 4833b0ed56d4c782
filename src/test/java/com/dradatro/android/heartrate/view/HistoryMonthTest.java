/*
 * Saves one rest measurement dated now through SessionDataManager, shows HistoryFragment in a
 * visible FragmentActivity, opens the first month, and checks that row's type text and that
 * clicking it starts MeasurementDetailActivity with the saved row's id. AppStart.installProviders
 * must run first, so that the save and the fragment's query reach a provider.
 */
package com.dradatro.android.heartrate.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dradatro.android.heartrate.AppStart;
import com.dradatro.android.heartrate.R;
import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;
import com.dradatro.android.heartrate.fragments.HistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.core.HeartRateMeasurement;
import app.core.MeasurementResult;
import app.core.SessionDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A month of the history, opened: its measurements in rows, a tap on one opens that one. */
@RunWith(RobolectricTestRunner.class)
public class HistoryMonthTest {

    @Test
    public void anOpenedMonthShowsItsMeasurementsAndATapOpensTheOneTapped() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        HeartRateMeasurement measurement = new HeartRateMeasurement();
        measurement.bpm.set(58);
        measurement.type.set(MeasurementResult.SessionType.REST);
        measurement.timestamp.set(System.currentTimeMillis());
        // addSession answers the new row's Uri, whose last segment is its id; the id is parsed so
        // it can be compared with the intent's extra.
        int id = Integer.parseInt(SessionDataManager.getInstance(RuntimeEnvironment.getApplication()).addSession(measurement).getLastPathSegment());
        // visible() attaches and lays out the window, so the list creates row views that
        // getChildAt can return.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryFragment()).commitNow();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.fragment_history_list);
        // The month row draws its own arrow: the list draws none over the month's name.
        assertNull(ReflectionHelpers.getField(list, "mGroupIndicator"));

        // Group 0 is the month holding the only measurement, since it is dated now.
        list.expandGroup(0);
        ShadowLooper.idleMainLooper();
        // Position 0 is the month row itself, so position 1 is the first measurement; the same
        // position is used for the click and for its id.
        View row = list.getChildAt(1);
        assertEquals(activity.getString(R.string.detail_activity_type_rest), ((TextView) row.findViewById(R.id.list_item_measurement_type)).getText().toString());
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasurementDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(id, detail.getIntExtra("measurementId", -1));
    }
}

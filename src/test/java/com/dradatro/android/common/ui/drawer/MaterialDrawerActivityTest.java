/*
 * Checks the drawer of the configured main activity. setUp creates the manifest's providers, and
 * each test builds the activity named by getMainActivityClass. The first test compares the drawer
 * list with getDrawerItems, then clicks every item that is not a divider. An item with a fragment
 * class must replace the screen tagged "fragment_current_drawer" and start nothing; any other item
 * must start an activity. The second test clicks item 1 and then item 0, and expects the first
 * screen to come back.
 */
package com.dradatro.android.common.ui.drawer;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import com.dradatro.android.heartrate.AppStart;

import app.core.AppEnvironment;
import app.core.DrawerDividerItem;
import app.core.DrawerItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main activity's drawer lists the configuration's items and shows the first one's screen; a
 * click on a screen item replaces the screen, a click on an item with its own target starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDrawerActivityTest {

    /**
     * A phone creates the manifest's content providers before the first activity (the measurement
     * screen's footer queries one).
     */
    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, because the measurement screen's footer queries a
        // provider as soon as it is created.
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerListsTheItemsAndOpensTheClickedOne() {
        MaterialDrawerActivity activity = (MaterialDrawerActivity) Robolectric.buildActivity(
                AppEnvironment.getInstance().configuration.getMainActivityClass()).setup().get();
        // The same list the drawer adapter was built from, so adapter positions and list indices
        // line up.
        ArrayList<DrawerItem> items = AppEnvironment.getInstance().configuration.getDrawerItems();
        ListView list = (ListView) activity.findViewById(R.id.activity_material_drawer_list);
        assertEquals(items.size(), list.getAdapter().getCount());
        // Building the first row's view with no recycled view shows the title the adapter gives
        // it.
        TextView firstTitle = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_drawer_title);
        assertEquals(activity.getString(items.get(0).getTitleResId()), firstTitle.getText().toString());
        assertEquals(items.get(0).getFragmentClassName(), shownScreen(activity).getClass().getName());

        // Item 0 was already checked as the starting screen, so clicks start at position 1.
        for (int position = 1; position < items.size(); position++) {
            DrawerItem item = items.get(position);
            if (item instanceof DrawerDividerItem) {
                // Dividers are skipped: they open neither a screen nor an activity.
                continue;
            }
            shadowOf(list).performItemClick(position);
            // Idling the main looper runs whatever the click posted, such as closing the drawer
            // and swapping fragments.
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the intent it returns, so each click is judged only
            // by the activity it started itself.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (item.getFragmentClassName() != null) {
                assertNull(started);
                assertEquals(item.getFragmentClassName(), shownScreen(activity).getClass().getName());
            } else {
                assertNotNull(started);
            }
        }
    }

    @Test
    public void goingBackToTheFirstItemShowsItsScreen() {
        MaterialDrawerActivity activity = (MaterialDrawerActivity) Robolectric.buildActivity(
                AppEnvironment.getInstance().configuration.getMainActivityClass()).setup().get();
        ArrayList<DrawerItem> items = AppEnvironment.getInstance().configuration.getDrawerItems();
        ListView list = (ListView) activity.findViewById(R.id.activity_material_drawer_list);
        // This test assumes item 1 is a screen item, since its fragment class is compared after
        // the click.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(items.get(1).getFragmentClassName(), shownScreen(activity).getClass().getName());
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals(items.get(0).getFragmentClassName(), shownScreen(activity).getClass().getName());
    }

    private static Fragment shownScreen(MaterialDrawerActivity activity) {
        // Pending transactions are run first, so the lookup by tag sees the fragment the last
        // click put in place.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_current_drawer");
    }
}

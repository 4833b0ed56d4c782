/*
 * Hosts CrossPromoFragment in a bare FragmentActivity with one sibling package installed. It then
 * checks the row count against PromoAppList.maxApps, the first row's title and the view intent its
 * tap starts.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {

    /** The page lists sibling apps not installed; a tap opens the store page through the redirect service. */
    @Test
    public void siblingAppsNotInstalledOpenTheirStorePageThroughTheRedirect() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // the pro edition installed hides the lite one too
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dradatro.android.pro2";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // commitNow adds the fragment synchronously, so its views exist for the lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CrossPromoFragment()).commitNow();

        LinearLayout list = (LinearLayout) activity.findViewById(R.id.fragment_cross_promo_list);
        // The row count equals maxApps even though an installed sibling is left out.
        assertEquals(PromoAppList.maxApps, list.getChildCount());
        assertEquals(activity.getString(R.string.me),
                ((TextView) list.getChildAt(0).findViewById(R.id.list_item_cross_promo_title)).getText().toString());

        // The tap starts an ACTION_VIEW intent, which Robolectric records instead of launching.
        list.getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        String url = store.getDataString();
        // The address starts with the redirect path and a utm_source naming this app; the trailing
        // & shows more parameters follow, utm_campaign among them.
        assertTrue(url, url.startsWith("http://www.sportsapp.example/apps/android/me/lite?utm_source=heartrate.lite&"));
        assertTrue(url, url.contains("utm_campaign=cross_promo"));
    }
}

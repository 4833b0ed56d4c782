/*
 * Checks when the what's-new screen appears and what it shows. The test installs a configuration
 * and starts a plain FragmentActivity to host the call. It calls WhatsNewActivity.showAfterUpdate
 * three times: before AppSession marks a version change, after it, and once more on the same
 * version. Only the middle call may start the screen. That started intent is then built into a
 * real activity, whose pager must hold the configuration's pages and whose close button must
 * finish it.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.common.whatsnew.WhatsNewActivity;
import com.dradatro.android.heartrate.HrConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The what's-new screen: once after a version change, with the configuration's pages. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    @Test
    public void showsOnceAfterAVersionChange() {
        // Preferences must be ready before the configuration and AppSession read them.
        PreferenceField.init(RuntimeEnvironment.getApplication());
        AppEnvironment.getInstance().configuration = new HrConfiguration() {
            // Google Analytics 8.4.0 can't run beside the play-services 15+ this build serves
            @Override public boolean isGoogleAnalyticsTrackingEnabled() { return false; }
        };
        // The same configuration instance that the screen reads later is initialised here.
        AppEnvironment.getInstance().configuration.init(RuntimeEnvironment.getApplication());
        FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);

        WhatsNewActivity.showAfterUpdate(main);
        // No version change has been marked yet, so nothing may start.
        assertNull(shadowOf(main).getNextStartedActivity());

        // ApplicationStarter marks the first start of a new version
        AppSession.instance.versionChanged.set(true);
        WhatsNewActivity.showAfterUpdate(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), started.getComponent().getClassName());
        // The flag is still set, but the screen already showed once for this version, so a second
        // call starts nothing.
        WhatsNewActivity.showAfterUpdate(main);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The activity is built from the exact intent that showAfterUpdate started, so its extras
        // match what the app passes.
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) whatsNew.findViewById(R.id.activity_whats_new_pager);
        // One pager page per entry in the configuration's what's-new list.
        assertEquals(AppEnvironment.getInstance().configuration.getWhatsNewPages().size(), pager.getAdapter().getCount());
        whatsNew.findViewById(R.id.activity_whats_new_close).performClick();
        assertTrue(whatsNew.isFinishing());
    }
}

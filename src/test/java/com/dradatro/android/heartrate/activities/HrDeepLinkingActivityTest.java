/*
 * Drives HrDeepLinkingActivity with app-scheme links and forwarded paths, and checks the one
 * activity it starts before it finishes. open() runs the full activity setup, asserts that the
 * activity finished and returns its next started intent. startActivity() reads the expected start
 * activity class from the current configuration. One test follows the start activity further: it
 * asks for the login for a result and, on RESULT_OK, sends the link back to HrDeepLinkingActivity
 * as the intent data.
 */
package com.dradatro.android.heartrate.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.heartrate.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.core.AppEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app link is dispatched to HrDeepLinkingActivity's handlers; a link that needs a login and a
 * link nothing handles go to the start activity, the first with the link to open after the login.
 */
@RunWith(RobolectricTestRunner.class)
public class HrDeepLinkingActivityTest {
    /**
     * Each link is built by appending a path and an optional query to this scheme prefix.
     */
    private static final String APP = "com.dradatro.android.heartrate://";

    private static Intent open(Intent intent) {
        // the whole start, onPostCreate under the manifest's theme too
        HrDeepLinkingActivity activity = Robolectric.buildActivity(HrDeepLinkingActivity.class, intent).setup().get();
        // In every case the activity finishes after handing on, so a dispatch that left it open
        // would fail here.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String startActivity() {
        // Read from the configuration at call time, so the expectation follows whichever start
        // activity the app configures.
        return AppEnvironment.getInstance().configuration.getAppStartConfiguration().getStartActivityClass().getName();
    }

    @Test
    public void linkNeedingLoginGoesToTheStartActivityWithTheLink() {
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "login?utm_source=mail")));
        assertEquals(startActivity(), next.getComponent().getClassName());
        // open_url carries the whole link, query included.
        assertEquals(APP + "login?utm_source=mail", next.getStringExtra("open_url"));
    }

    @Test
    public void startActivityHasTheUserLogInBeforeItHandsTheLinkBack() throws Exception {
        // The start activity is launched in full here, so the providers are created first, as at
        // app start.
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "login?utm_source=mail")));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> startClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(startClass, next).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(AppEnvironment.getInstance().configuration.getAppStartConfiguration().getLoginClass().getName(), login.intent.getComponent().getClassName());
        // The login is all that started: the link waits for it.
        assertEquals(login.intent.getComponent(), shadowOf(start).getNextStartedActivity().getComponent());
        // Nothing else was queued after the login, so the link has not been opened before the
        // login result.
        assertNull(shadowOf(start).getNextStartedActivity());

        // Delivering RESULT_OK for the login request makes the start activity start the link; no
        // result data is needed.
        shadowOf(start).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent link = shadowOf(start).getNextStartedActivity();
        assertEquals(HrDeepLinkingActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(APP + "login?utm_source=mail", link.getDataString());
    }

    @Test
    public void unhandledLinkGoesToTheStartActivity() {
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "main/measure/now")));
        assertEquals(startActivity(), next.getComponent().getClassName());
        // An unhandled link carries no open_url, so nothing is kept to open after a login.
        assertNull(next.getStringExtra("open_url"));
    }

    @Test
    public void malformedLinkGoesToTheStartActivityAsAnUnhandledOne() {
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "main/history")));
        assertEquals(startActivity(), next.getComponent().getClassName());
        // No current_item extra is set, so the default of -1 comes back.
        assertEquals(-1, next.getIntExtra("current_item", -1));
    }

    @Test
    public void forwardedLinkWithoutSchemeOpensTheMainScreenAtItsDrawerItem() {
        ProjectConfiguration configuration = AppEnvironment.getInstance().configuration;
        // An intent with no data and only an open_url extra holding a path without a scheme. The
        // last segment, 2, becomes the current_item of the main activity.
        Intent next = open(new Intent().putExtra("open_url", "/main/2"));
        assertEquals(configuration.getMainActivityClass().getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("current_item", -1));
    }
}

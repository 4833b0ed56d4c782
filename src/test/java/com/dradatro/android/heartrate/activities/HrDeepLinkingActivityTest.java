package com.dradatro.android.heartrate.activities;

import android.content.Intent;
import android.net.Uri;

import com.dradatro.android.common.ProjectConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    private static final String APP = "com.dradatro.android.heartrate://";

    private static Intent open(Intent intent) {
        HrDeepLinkingActivity activity = Robolectric.buildActivity(HrDeepLinkingActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String startActivity() {
        return AppEnvironment.getInstance().configuration.getAppStartConfiguration().getStartActivityClass().getName();
    }

    @Test
    public void linkNeedingLoginGoesToTheStartActivityWithTheLink() {
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "login?utm_source=mail")));
        assertEquals(startActivity(), next.getComponent().getClassName());
        assertEquals(APP + "login?utm_source=mail", next.getStringExtra("open_url"));
    }

    @Test
    public void unhandledLinkGoesToTheStartActivity() {
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "main/measure/now")));
        assertEquals(startActivity(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("open_url"));
    }

    @Test
    public void forwardedLinkWithoutSchemeOpensTheMainScreenAtItsDrawerItem() {
        ProjectConfiguration configuration = AppEnvironment.getInstance().configuration;
        Intent next = open(new Intent().putExtra("open_url", "/main/2"));
        assertEquals(configuration.getMainActivityClass().getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("current_item", -1));
    }
}

package com.dradatro.android.heartrate.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.heartrate.AppStart;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.core.AppEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
    public void startActivityHasTheUserLogInBeforeItHandsTheLinkBack() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "login?utm_source=mail")));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> startClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(startClass, next).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(AppEnvironment.getInstance().configuration.getAppStartConfiguration().getLoginClass().getName(), login.intent.getComponent().getClassName());
        // The login is all that started: the link waits for it.
        assertEquals(login.intent.getComponent(), shadowOf(start).getNextStartedActivity().getComponent());
        assertNull(shadowOf(start).getNextStartedActivity());

        shadowOf(start).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent link = shadowOf(start).getNextStartedActivity();
        assertEquals(HrDeepLinkingActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(APP + "login?utm_source=mail", link.getDataString());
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

    @Test
    public void nativeAdClickIsReportedToTheAdsAddressAndOpensItsLink() throws Exception {
        final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reports.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String report = "http://127.0.0.1:" + server.getAddress().getPort() + "/click?ad=7";
            Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "openlink?link=" + Uri.encode("https://example.org/offer")
                    + "&native_click_report_url=" + Uri.encode(report))));
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals("https://example.org/offer", next.getDataString());
            assertEquals("GET /click?ad=7", reports.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}

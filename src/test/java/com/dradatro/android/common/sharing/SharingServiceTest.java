/*
 * Runs SharingService against a local HTTP server. SharingEndpoints records the shares, and
 * TwitterEndpoints records the tweet statuses. setUp points ServerApi at that server and, through
 * reflection, swaps the app's single Twitter client for one whose REST address is the same server;
 * tearDown puts the original back. The tests call the service directly, on the test thread or
 * through onStartCommand, and poll notification 2049, whose title tells how the share ended. A
 * filter on the Twitter context records which threads were inside SocialLoginHelper.postTweet
 * while each tweet request was being served.
 */
package com.dradatro.android.common.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.heartrate.R;
import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;
import com.dradatro.android.heartrate.provider.HrContentProvider;
import com.dradatro.apistub.SharingEndpoints;
import com.dradatro.apistub.TwitterEndpoints;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.core.ApiPath;
import app.core.AppSession;
import app.core.ServerApi;
import app.core.SharingInfo;
import app.core.MeasurementResult;
import app.core.SettingsViewModel;
import app.core.SharingOptions;
import app.core.SocialLoginFactory;
import app.core.SocialLoginHelper;
import app.core.SocialPostLoadedEvent;

import org.greenrobot.eventbus.EventBus;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * A background share through the web API replacement, tweets to the Twitter stand-in:
 * notification 2049 tells how it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingServiceTest {

    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private HttpServer server;
    private SharingEndpoints endpoints;
    private String base;
    private SharingService service;
    /**
     * Keeps the statuses that arrive on the Twitter endpoints, in the order they are posted.
     */
    private final TwitterEndpoints twitter = new TwitterEndpoints();
    /** The threads that were in the tweet's call while the Twitter stand-in answered it. */
    private final List<String> tweetThreads = new ArrayList<>();
    /**
     * The SocialLoginHelper field that setUp replaces; the original client is kept in appTwitter
     * so tearDown can restore it.
     */
    private Field twitterField;
    private Object appTwitter;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoints = new SharingEndpoints();
        endpoints.mount(server);
        twitter.mount(server).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                // While the request is being served, the posting call is still blocked waiting for
                // it. So any thread whose stack contains postTweet at this moment is the one that
                // sent the tweet.
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    if (Arrays.toString(thread.getValue()).contains("SocialLoginHelper.postTweet")) {
                        tweetThreads.add(thread.getKey().getName());
                    }
                }
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "tweet threads";
            }
        });
        server.start();
        // The base address is built from the port actually bound, because port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every API call the app makes from here on goes to the local server.
        ServerApi.init(RuntimeEnvironment.getApplication(), base, "salt", "vendor", "device", "1", new String[0], "1080x1920");
        // The app's Twitter client (one per process) tweets to the stand-in for this test.
        SocialLoginHelper helper = SocialLoginFactory.getInstance(RuntimeEnvironment.getApplication());
        twitterField = SocialLoginHelper.class.getDeclaredField("twitter");
        twitterField.setAccessible(true);
        appTwitter = twitterField.get(helper);
        // The new client shares the server with the sharing endpoints. The consumer key and secret
        // only need to be present for twitter4j to sign requests.
        twitterField.set(helper, new TwitterFactory(new ConfigurationBuilder().setRestBaseURL(base + "/1.1/")
                .setOAuthConsumerKey("key").setOAuthConsumerSecret("secret").build()).getInstance());
        // setupService runs onCreate, so the same service instance can be driven by hand in every
        // test.
        service = Robolectric.setupService(SharingService.class);
    }

    @After
    public void tearDown() throws Exception {
        // The helper is one per process, so without restoring the original client, later tests
        // would tweet to a server that has stopped.
        twitterField.set(SocialLoginFactory.getInstance(RuntimeEnvironment.getApplication()), appTwitter);
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Builds the background share request for a resting heart rate of 72, with default options.
     */
    private static Intent shareIntent() {
        SharingInfo info = new SharingInfo("Health.heartRate.summary", ApiPath.SOCIAL_V2_SESSION);
        info.parameters.put("heartRate", 72);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingService.class);
        intent.putExtra("intent_extra_sharing_data", info);
        intent.putExtra("intent_extra_sharing_options", new SharingOptions());
        // Task 2 is the background share that ends in notification 2049. The retry test checks
        // that the resent intent keeps this same task.
        intent.putExtra("intent_extra_task", 2);
        return intent;
    }

    /** Waits for the notification, starting the intents that the service starts as Android would. */
    private Notification awaitNotification(String title) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits at most 1000 rounds of about 10 ms each. Every round runs the main looper and
        // hands one queued start of SharingService to onStartCommand.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Robolectric only records services that were started, so service-to-service steps
            // only run if the test delivers them.
            if (started != null && started.getComponent().getClassName().equals(SharingService.class.getName())) {
                service.onStartCommand(started, 0, i);
            }
            Notification notification = shadowOf(manager).getNotification(2049);
            // The same id 2049 is reused for each state, so a match requires the expected title as
            // well as an existing notification.
            if (notification != null && title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no notification " + title);
    }

    /** The measurement's detail screen, its Share, and the sheet it opens once the service has the post text (task 0). */
    private SharingActivity openSheet(int heartRate) throws Exception {
        // Clearing the sticky event means the wait below can only be ended by this run's post
        // text, not one left over from an earlier call.
        EventBus.getDefault().removeStickyEvent(SocialPostLoadedEvent.class);
        // The detail screen reads its data through the content provider, registered under the
        // authority named in the flavor's string resource.
        Robolectric.setupContentProvider(HrContentProvider.class, RuntimeEnvironment.getApplication().getString(R.string.flavor_contentprovider_sqlite));
        SettingsViewModel measurement = SettingsViewModel.getInstance();
        measurement.defaultIndex.set(heartRate);
        measurement.scaleMode.set(MeasurementResult.SessionType.REST);
        // The detail screen is built after the values are set, so it shows this heart rate.
        MeasurementDetailActivity detail = Robolectric.buildActivity(MeasurementDetailActivity.class).setup().get();

        detail.findViewById(R.id.activity_measurement_detail_share).performClick();
        Intent started = shadowOf(detail).getNextStartedService();
        // The share click may start other services first; they are skipped until SharingService
        // appears. The loop assumes it is started at some point.
        while (!started.getComponent().getClassName().equals(SharingService.class.getName())) {
            started = shadowOf(detail).getNextStartedService();
        }
        // The text-loading task runs synchronously on the test thread.
        service.onHandleIntent(started);
        // The post text arrives as a sticky SocialPostLoadedEvent, possibly after posted
        // main-looper work. The loop waits up to 1000 rounds of 10 ms for it.
        for (int i = 0; i < 1000 && EventBus.getDefault().getStickyEvent(SocialPostLoadedEvent.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The sheet is built from the activity the detail screen started, so it receives the
        // detail screen's arguments.
        SharingActivity sheet = Robolectric.buildActivity(SharingActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void detailScreenOpensTheSheetWithTheMeasurementsTextAndImage() throws Exception {
        SharingActivity sheet = openSheet(72);

        TextView text = (TextView) sheet.findViewById(R.id.fragment_sharing_predefined_message);
        assertEquals("Today's heart rate: 72 bpm", text.getText().toString());
        ImageView image = (ImageView) sheet.findViewById(R.id.fragment_session_detail_sharing_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The drawable is identified by the resource it was created from.
        assertEquals(R.drawable.ic_hr_type_sleep_medium, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void twoMeasurementsAreTweetedWithTheirOwnTextOnTheServiceWorker() throws Exception {
        SocialLoginHelper helper = SocialLoginFactory.getInstance(RuntimeEnvironment.getApplication());
        // With Twitter marked as checked and a stored token pair, the sheet treats Twitter as
        // selected and signed in.
        AppSession.instance.twitterChecked.set(true);
        helper.tokenStore.preferences.edit().putString("auth_key", "token").putString("auth_secret_key", "secret").commit();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            for (int heartRate : new int[] {72, 64}) {
                // Clearing old notifications stops the first measurement's "Shared" from
                // satisfying the wait for the second one.
                manager.cancelAll();
                // Tapping the sheet's action button starts the background share, which
                // awaitNotification then delivers to the service.
                openSheet(heartRate).findViewById(R.id.fragment_session_detail_sharing_floating_action_button).performClick();
                assertNotNull(awaitNotification("Shared").contentIntent);
            }
        } finally {
            // The flag, stored tokens and cached access token belong to the process-wide helper,
            // so they are reset even when an assertion fails.
            AppSession.instance.twitterChecked.set(false);
            helper.tokenStore.preferences.edit().clear().commit();
            helper.accessToken = null;
        }
        // Each measurement's sheet text is share 1 and 3, its background share 2 and 4.
        assertEquals(Arrays.asList("Today's heart rate: 72 bpm " + base + "/shares/2",
                "Today's heart rate: 64 bpm " + base + "/shares/4"), twitter.statuses());
        // IntentService names its worker thread "IntentService[SharingService]". Two such names
        // mean both tweets were sent from the worker, and neither from the main thread nor the
        // test thread.
        assertEquals(Arrays.asList("IntentService[SharingService]", "IntentService[SharingService]"), tweetThreads);
    }

    @Test
    public void serverErrorEndsInErrorNotificationWhoseRetryResends() throws Exception {
        // While the endpoints are down, a share request fails and no share is recorded.
        endpoints.setDown(true);
        service.onHandleIntent(shareIntent());

        Notification error = awaitNotification("Sharing failed");
        assertEquals("Sharing could not be completed.", shadowOf(error).getContentText().toString());
        // The first action on the error notification is the retry. Its PendingIntent keeps the
        // intent that would be resent.
        Notification.Action retry = error.actions[0];
        assertEquals("Retry", retry.title.toString());
        assertEquals(0, endpoints.shares().size());

        endpoints.setDown(false);
        Intent resent = shadowOf(retry.actionIntent).getSavedIntent();
        // The saved intent still carries task 2, so handling it repeats the same background share.
        assertEquals(2, resent.getIntExtra("intent_extra_task", 0));
        service.onHandleIntent(resent);
        awaitNotification("Shared");
        // Exactly one share is recorded: the retried one, not the failed one.
        assertEquals(1, endpoints.shares().size());
    }

    @Test
    public void anEmptyAnswerEndsInErrorNotification() throws Exception {
        server.createContext("/empty/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 tells HttpServer to send no body, so the service receives a 200
                // status with an empty answer.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        Intent intent = shareIntent();
        SharingInfo info = (SharingInfo) intent.getSerializableExtra("intent_extra_sharing_data");
        // Only the API path changes; the message key and parameters stay those of shareIntent.
        info.apiPath = "/empty/";
        // The changed info is put back under the same key before the intent is handled.
        intent.putExtra("intent_extra_sharing_data", info);
        service.onHandleIntent(intent);

        Notification error = awaitNotification("Sharing failed");
        assertEquals("Sharing could not be completed.", shadowOf(error).getContentText().toString());
    }
}

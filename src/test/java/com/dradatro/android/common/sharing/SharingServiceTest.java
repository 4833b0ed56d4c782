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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

import app.core.ApiPath;
import app.core.ServerApi;
import app.core.SharingInfo;
import app.core.MeasurementResult;
import app.core.SettingsViewModel;
import app.core.SharingOptions;
import app.core.SocialPostLoadedEvent;

import org.greenrobot.eventbus.EventBus;

/** A background share through the web API replacement: notification 2049 tells how it ended. */
@RunWith(RobolectricTestRunner.class)
public class SharingServiceTest {

    private HttpServer server;
    private SharingEndpoints endpoints;
    private String base;
    private SharingService service;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoints = new SharingEndpoints();
        endpoints.mount(server);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ServerApi.init(RuntimeEnvironment.getApplication(), base, "salt", "vendor", "device", "1", new String[0], "1080x1920");
        service = Robolectric.setupService(SharingService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Intent shareIntent() {
        SharingInfo info = new SharingInfo("Health.heartRate.summary", ApiPath.SOCIAL_V2_SESSION);
        info.parameters.put("heartRate", 72);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingService.class);
        intent.putExtra("intent_extra_sharing_data", info);
        intent.putExtra("intent_extra_sharing_options", new SharingOptions());
        intent.putExtra("intent_extra_task", 2);
        return intent;
    }

    private static Notification awaitNotification(String title) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(manager).getNotification(2049);
            if (notification != null && title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void detailScreenOpensTheSheetWithTheMeasurementsTextAndImage() throws Exception {
        EventBus.getDefault().removeStickyEvent(SocialPostLoadedEvent.class);
        Robolectric.setupContentProvider(HrContentProvider.class, RuntimeEnvironment.getApplication().getString(R.string.flavor_contentprovider_sqlite));
        SettingsViewModel measurement = SettingsViewModel.getInstance();
        measurement.defaultIndex.set(72);
        measurement.scaleMode.set(MeasurementResult.SessionType.REST);
        MeasurementDetailActivity detail = Robolectric.buildActivity(MeasurementDetailActivity.class).setup().get();

        detail.findViewById(R.id.activity_measurement_detail_share).performClick();
        // The service fetches the post text for the sheet (task 0).
        Intent started = shadowOf(detail).getNextStartedService();
        while (!started.getComponent().getClassName().equals(SharingService.class.getName())) {
            started = shadowOf(detail).getNextStartedService();
        }
        service.onHandleIntent(started);
        for (int i = 0; i < 1000 && EventBus.getDefault().getStickyEvent(SocialPostLoadedEvent.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        SharingActivity sheet = Robolectric.buildActivity(SharingActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = (TextView) sheet.findViewById(R.id.fragment_sharing_predefined_message);
        assertEquals("Today's heart rate: 72 bpm", text.getText().toString());
        ImageView image = (ImageView) sheet.findViewById(R.id.fragment_session_detail_sharing_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.ic_hr_type_sleep_medium, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareEndsInSuccessNotification() throws Exception {
        service.onHandleIntent(shareIntent());

        Notification notification = awaitNotification("Shared");
        assertNotNull(notification.contentIntent);
        assertEquals(base + "/shares/1", endpoints.shares().get(0).get("url").getAsString());
    }

    @Test
    public void serverErrorEndsInErrorNotificationWhoseRetryResends() throws Exception {
        endpoints.setDown(true);
        service.onHandleIntent(shareIntent());

        Notification error = awaitNotification("Sharing failed");
        assertEquals("Sharing could not be completed.", shadowOf(error).getContentText().toString());
        Notification.Action retry = error.actions[0];
        assertEquals("Retry", retry.title.toString());
        assertEquals(0, endpoints.shares().size());

        endpoints.setDown(false);
        Intent resent = shadowOf(retry.actionIntent).getSavedIntent();
        assertEquals(2, resent.getIntExtra("intent_extra_task", 0));
        service.onHandleIntent(resent);
        awaitNotification("Shared");
        assertEquals(1, endpoints.shares().size());
    }
}

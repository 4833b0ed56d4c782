/*
 * Robolectric tests of MeasurementDetailActivity against the real SQLite content provider, the
 * history fragment, and a stub HTTP server for the sync. Each test registers the provider and
 * resets the UserSession singleton, so it starts logged out. store() adds a fixed measurement and
 * returns its row id, and open() starts the detail screen read-only on it. The first test walks
 * through view, edit and delete, and the second checks one month group with its average. The third
 * logs a user into the stub server and follows the upload, the merge, an edit, a delete through
 * the server and a delete that fails.
 */
package com.dradatro.android.heartrate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.core.HeartRateMeasurement;
import app.core.LoginUserRequest2;
import app.core.MeasurementResult;
import app.core.RegisterRequest;
import app.core.ServerApi;
import app.core.ServerApiTest.Answer;
import app.core.SessionDataManager;
import app.core.UserSession;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.fragments.HistoryFragment;
import com.dradatro.android.heartrate.provider.HrContentProvider;
import com.dradatro.apistub.ApiServer;
import com.dradatro.apistub.MeasurementEndpoints;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** A stored measurement's detail screen, the history and the server sync. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementDetailActivityTest {
    private Application app;
    private HrContentProvider provider;
    private SessionDataManager data;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority named by the flavor resource, so the app's
        // content resolver reaches it.
        provider = Robolectric.setupContentProvider(HrContentProvider.class, app.getString(R.string.flavor_contentprovider_sqlite));
        data = SessionDataManager.getInstance(app);
    }

    /** The sync test's login goes with the session singleton, before and after. */
    @Before
    @After
    public void loggedOut() {
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
    }

    private int store(int bpm, long timestamp) {
        HeartRateMeasurement measurement = new HeartRateMeasurement();
        measurement.bpm.set(bpm);
        measurement.timestamp.set(timestamp);
        measurement.note.set("after lunch");
        measurement.type.set(MeasurementResult.SessionType.REST);
        // Feeling 3 is sluggish.
        measurement.feelingId.set(3);
        Uri uri = data.addSession(measurement);
        // Every stored row has the same note, REST type and feeling 3; the returned id is the
        // URI's last segment.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    private ActivityController<MeasurementDetailActivity> open(int id) {
        // allowEdit false opens the read-only view.
        Intent intent = new Intent(app, MeasurementDetailActivity.class).putExtra("allowEdit", false).putExtra("measurementId", id);
        // setup() runs the lifecycle up to resumed, so onCreate has already shown the fragment.
        return Robolectric.buildActivity(MeasurementDetailActivity.class, intent).setup();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aStoredMeasurementIsShownEditedAndDeleted() {
        // Stored at the current instant, so the date check below formats the same instant.
        long now = System.currentTimeMillis();
        int id = store(64, now);
        // The store's transaction is committed, not left open.
        assertFalse(provider.getDbHelper().getWritableDatabase().inTransaction());
        MeasurementDetailActivity activity = open(id).get();
        assertEquals("after lunch", text(activity, R.id.fragment_measurement_detail_view_note));
        assertEquals(app.getString(R.string.detail_activity_type_rest), text(activity, R.id.fragment_measurement_detail_view_type_label));
        // The view shows the date in the default locale's short date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(now)), text(activity, R.id.fragment_measurement_detail_view_date));

        // The edit form starts from the stored values; only the note is changed.
        activity.findViewById(R.id.activity_measurement_detail_edit).performClick();
        // The form shows the stored note, type and feeling.
        assertEquals("after lunch", text(activity, R.id.measurement_note));
        assertTrue(((CheckedTextView) activity.findViewById(R.id.measurement_type_resting)).isChecked());
        assertTrue(((CheckedTextView) activity.findViewById(R.id.measurement_feeling_sluggish)).isChecked());
        ((EditText) activity.findViewById(R.id.measurement_note)).setText("felt tired");
        // Logged out, so Save ends with result 2 and finishes the activity.
        activity.findViewById(R.id.fragment_measurement_detail_edit_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MeasurementDetailActivity.RESULT_SAVED_LOGGED_OUT, shadowOf(activity).getResultCode());

        // A new screen reads the row again, so the changed note comes from the database, while
        // type and feeling stay as stored.
        activity = open(id).get();
        assertEquals("felt tired", text(activity, R.id.fragment_measurement_detail_view_note));
        assertEquals(app.getString(R.string.detail_activity_type_rest), text(activity, R.id.fragment_measurement_detail_view_type_label));
        assertEquals(app.getString(R.string.feeling_sluggish), text(activity, R.id.fragment_measurement_detail_view_feeling_label));

        // This row has no server id and nobody is logged in, so it is deleted on the phone before
        // the result is read; with it gone the store has no last session.
        activity.findViewById(R.id.activity_measurement_detail_delete).performClick();
        assertEquals(MeasurementDetailActivity.RESULT_DELETED, shadowOf(activity).getResultCode());
        assertNull(data.getSession(id));
        assertNull(data.getLastSession());
    }

    @Test
    public void theHistoryListsAMonthWithItsAverage() {
        // Two rows one second apart on the same day fall into one month group with two children.
        Calendar march = Calendar.getInstance();
        march.set(2026, Calendar.MARCH, 10);
        store(60, march.getTimeInMillis());
        store(73, march.getTimeInMillis() + 1000L);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryFragment()).commitNow();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.fragment_history_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        android.view.View month = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The group title is the month name and the year.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(march.getTime()), ((TextView) month.findViewById(R.id.list_item_measurement_group_name)).getText().toString());
        // (60 + 73) / 2 rounds to 67.
        assertEquals(app.getString(R.string.avg) + ": 67", ((TextView) month.findViewById(R.id.list_item_measurement_group_avg)).getText().toString());
    }

    @Test
    public void aLoggedInUsersMeasurementsSyncBothWaysAndKeepTheirEditAndDelete() throws Exception {
        // The same secret goes to the stub server and to ServerApi.init, pairing the client with
        // that server.
        String secret = "app-secret";
        // ServerApi.init reads the manifest's meta-data block.
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            // An empty bundle, so the manifest read finds a bundle rather than null.
            info.metaData = new Bundle();
        }
        ApiServer server = new ApiServer(app.getPackageName(), secret);
        MeasurementEndpoints measurements = new MeasurementEndpoints();
        measurements.mount(server);
        server.start();
        try {
            // Points the client at the stub server's base URL.
            ServerApi.init(app, server.baseUrl(), secret, "vendor", "phone", "15", new String[0], "1080x1920");
            RegisterUserRequest register = new RegisterUserRequest();
            register.setUserData(new UserData());
            register.setEmail("ann@example.com");
            register.setPassword("secret1");
            Answer registered = new Answer();
            // Registers and logs in the test user; the returned token and user id make UserSession
            // count as logged in.
            ServerApi.registerUser(new RegisterRequest(register), registered);
            registered.await();
            Answer login = new Answer();
            ServerApi.loginUser(new LoginUserRequest2("ann@example.com", "secret1"), null, login);
            LoginUserResponse session = (LoginUserResponse) login.await().response;
            ServerApi.setSessionToken(session.getAccessToken());
            UserSession.getInstance().userId.set(session.getUserId().longValue());
            UserSession.getInstance().loginType.set(1);
            ApiServer.User ann = server.user("ann@example.com");

            // Stored on the phone only, at timestamp 1000.
            int localId = store(70, 1000L);
            JsonObject fromServer = new JsonObject();
            fromServer.addProperty("date", 5000L);
            JsonObject measures = new JsonObject();
            measures.addProperty("heartRate", 58);
            measures.addProperty("measurementType", 1);
            fromServer.add("measures", measures);
            // Put on the server directly: 58 bpm at 5000 with type code 1. The returned server
            // copy is what the later checks read.
            JsonObject stored = measurements.submit(ann, fromServer);

            // The upload runs first, so the server holds two measurements. The list then brings
            // the 58 bpm row to the phone, and it is the newest by timestamp.
            MeasurementDetailActivity.syncMeasurements(app);
            // Waits until the merge has made it the last session.
            HrLoginActivityTest.await(() -> data.getLastSession().bpm.get() == 58);
            assertEquals(2, measurements.measurements(ann).size());
            JsonObject uploaded = measurements.measurements(ann).get(1);
            assertEquals(70, uploaded.getAsJsonObject("measures").get("heartRate").getAsInt());

            // The server's measurement edited on the phone keeps its edit and reaches the server.
            Cursor row = app.getContentResolver().query(HrContentProvider.sessionUri, new String[]{"_ID"}, "timestamp=5000", null, null);
            // The merged row is found by its timestamp of 5000.
            row.moveToFirst();
            int fromServerId = row.getInt(0);
            row.close();
            MeasurementDetailActivity activity = open(fromServerId).get();
            activity.findViewById(R.id.activity_measurement_detail_edit).performClick();
            ((EditText) activity.findViewById(R.id.measurement_note)).setText("felt tired");
            // The max type goes to the server as code 4.
            activity.findViewById(R.id.measurement_type_max).performClick();
            activity.findViewById(R.id.fragment_measurement_detail_edit_save).performClick();
            // Save syncs again: the edit is uploaded under the server id, and the second list
            // request brings back the server's new updatedAt for the row.
            HrLoginActivityTest.await(() -> measurements.updatedSinceAsked.size() == 2
                    && data.getSession(fromServerId).serverUpdatedAt.get() == stored.get("updatedAt").getAsLong());
            assertEquals("felt tired", stored.getAsJsonObject("measures").get("notes").getAsString());
            assertEquals(4, stored.getAsJsonObject("measures").get("measurementType").getAsInt());
            assertEquals("felt tired", data.getSession(fromServerId).note.get().toString());
            assertEquals(MeasurementResult.SessionType.MAX, data.getSession(fromServerId).type.get());
            // The second sync asks only for what changed after the newest change the first got.
            assertEquals(uploaded.get("updatedAt").getAsLong(), (long) measurements.updatedSinceAsked.get(1));

            // The phone's measurement deleted on the phone goes from the server too.
            open(localId).get().findViewById(R.id.activity_measurement_detail_delete).performClick();
            // The local row got a server id in the first sync, so this delete goes through the
            // server, and only the server's own measurement remains there.
            HrLoginActivityTest.await(() -> measurements.measurements(ann).size() == 1 && data.getSession(localId) == null);
            assertEquals(stored, measurements.measurements(ann).get(0));

            // A delete that doesn't reach the server keeps the measurement on the phone and says so.
            server.stop();
            // With the server stopped, the delete request fails: a toast appears and the row
            // remains.
            open(fromServerId).get().findViewById(R.id.activity_measurement_detail_delete).performClick();
            HrLoginActivityTest.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.network_error_server), ShadowToast.getTextOfLatestToast());
            assertNotNull(data.getSession(fromServerId));
        } finally {
            // Stops the server again in case a step failed before the stop above.
            server.stop();
        }
    }
}

/*
 * Shows a heart-rate measurement, either in a read-only fragment or in an edit form, each swapped
 * into one container, and saves, deletes, shares and syncs it. The screen works on a
 * SettingsViewModel: the shared instance for the measurement just taken, or a fresh one filled
 * from the stored row. The fragment on screen registers ActionListeners. Save has them write their
 * form values into the model first, then stores the row, sets the result and, for a logged-in
 * user, calls syncMeasurements. The sync uploads rows through uploadUnsynced, and only after every
 * upload has been answered does it ask the server for changed measurements and merge them.
 */
package com.dradatro.android.heartrate.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.MeasurementSharing;
import com.dradatro.android.heartrate.activities.base.HeartRateBaseActivity;
import com.dradatro.android.heartrate.fragments.MeasurementDetailViewFragment;
import com.dradatro.android.heartrate.provider.HrContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.core.ApiPath;
import app.core.HeartRateMeasurement;
import app.core.HrListRequest;
import app.core.MeasureGroupCallback;
import app.core.MeasurementCursorMapper;
import app.core.MeasurementDetailEditFragment;
import app.core.MeasurementDetailHelper;
import app.core.MeasurementDetailRequest;
import app.core.RecordSubmitRequest;
import app.core.RequestCallback;
import app.core.ServerApi;
import app.core.SessionDataManager;
import app.core.SettingsHolder;
import app.core.SettingsViewModel;
import app.core.UserSession;
import at.dradatro.server.comm.resources.data.user.BodyMeasurements;
import at.dradatro.server.comm.resources.data.user.MeasureGroup;

/**
 * Shows one measurement: the one the main screen has just finished (no measurementId), or a stored
 * one. With allowEdit it opens in the edit form. Result 0 means deleted (or not kept), 2 saved
 * while logged out, RESULT_OK saved by a logged-in user.
 */
public class MeasurementDetailActivity extends HeartRateBaseActivity implements MeasurementDetailViewFragment.Host {

    /**
     * Shares its value with Activity.RESULT_CANCELED, which is why the class comment's "or not
     * kept" also reads as 0.
     */
    public static final int RESULT_DELETED = 0;
    /**
     * 2 keeps clear of RESULT_OK (-1) and RESULT_CANCELED (0), and tells the caller the row is
     * stored on the phone but not sent to the server.
     */
    public static final int RESULT_SAVED_LOGGED_OUT = 2;

    /**
     * Either the process-wide instance holding the measurement just taken, or a private one per
     * stored measurement, so viewing or editing a stored row leaves the shared instance as it was.
     */
    private SettingsViewModel settings;
    /**
     * Negative means nothing is stored yet; a first save replaces it with the new row's id, so a
     * later delete or save targets that row.
     */
    private int measurementId;
    /**
     * Filled by registerListener from the fragment on screen and emptied on every swap, so Save
     * only asks the current fragment to apply its values.
     */
    private final List<MeasurementDetailViewFragment.ActionListener> listeners = new ArrayList<MeasurementDetailViewFragment.ActionListener>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_detail);

        // A missing extra gives -1, which selects the measurement just taken.
        measurementId = getIntent().getIntExtra("measurementId", -1);
        if (measurementId < 0) {
            settings = SettingsViewModel.getInstance();
        } else {
            settings = new SettingsViewModel();
            HeartRateMeasurement measurement = SessionDataManager.getInstance(this).getSession(measurementId);
            // When the row is gone, the model keeps whatever a new SettingsViewModel starts with.
            if (measurement != null) {
                // The model carries the row's values as follows: defaultIndex holds the bpm,
                // roundedTime the timestamp, title the note as a String, scaleMode the type and
                // count the feeling id. onSaveRequested reads them back the same way.
                settings.defaultIndex.set(measurement.bpm.get());
                settings.roundedTime.set(measurement.timestamp.get());
                settings.title.set(measurement.note.get().toString());
                settings.scaleMode.set(measurement.type.get());
                settings.count.set(measurement.feelingId.get());
            }
        }

        // Edit swaps in the form and hides this button until onRefresh shows it again.
        findViewById(R.id.activity_measurement_detail_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditFragment(MeasurementDetailEditFragment.newInstance());
            }
        });
        findViewById(R.id.activity_measurement_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeasurementSharing.open(MeasurementDetailActivity.this, settings);
            }
        });
        findViewById(R.id.activity_measurement_detail_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMeasurement();
            }
        });

        // Only on a first start; after recreation the fragment manager restores the fragment that
        // was shown, and replacing it here would drop that state.
        if (savedInstanceState == null) {
            // allowEdit opens straight in the form; without it the read-only view is shown.
            if (getIntent().getBooleanExtra("allowEdit", false)) {
                setEditFragment(MeasurementDetailEditFragment.newInstance());
            } else {
                onRefresh();
            }
        }
    }

    @Override
    public void setEditFragment(MeasurementDetailEditFragment editFragment) {
        // The replaced fragment's listeners go, and the new form registers its own.
        listeners.clear();
        showFragment(editFragment);
        findViewById(R.id.activity_measurement_detail_edit).setVisibility(View.GONE);
    }

    @Override
    public SettingsViewModel getSettings() {
        return settings;
    }

    /**
     * Shows the measurement read-only again.
     */
    @Override
    public void onRefresh() {
        listeners.clear();
        showFragment(MeasurementDetailViewFragment.newInstance());
        findViewById(R.id.activity_measurement_detail_edit).setVisibility(View.VISIBLE);
    }

    @Override
    public void registerListener(MeasurementDetailViewFragment.ActionListener listener) {
        listeners.add(listener);
    }

    /**
     * The edit form's Save: the form writes its values into the settings, then the measurement is
     * stored (a new one added, a stored one updated) and, for a logged-in user, sent to the server.
     */
    @Override
    public void onSaveRequested() {
        // Runs first so the model holds the form's values before any field is read below.
        for (MeasurementDetailViewFragment.ActionListener listener : listeners) {
            listener.applyChanges();
        }
        SessionDataManager dataManager = SessionDataManager.getInstance(this);
        if (measurementId < 0) {
            HeartRateMeasurement measurement = new HeartRateMeasurement();
            measurement.bpm.set(settings.defaultIndex.get());
            measurement.timestamp.set(settings.roundedTime.get());
            // The measuring time in seconds: lastUpdate holds the milliseconds the measurement ran.
            measurement.time.set((int) (settings.lastUpdate.get() / 1000L));
            measurement.note.set(settings.title.get());
            measurement.type.set(settings.scaleMode.get());
            measurement.feelingId.set(settings.count.get());
            // addSession returns the new row's URI, whose last segment is the row id: a URI ending
            // in 12 gives 12. A null URI leaves measurementId negative.
            Uri uri = dataManager.addSession(measurement);
            if (uri != null) {
                measurementId = (int) Long.parseLong(uri.getLastPathSegment());
            }
            // A new measurement opens in the share sheet when the auto-share setting is on.
            if (SettingsHolder.getSettings().autoShareView.get()) {
                // Shares from the model as just saved.
                MeasurementSharing.open(this, settings);
            }
        } else {
            // Stored measurement: only the note, type and feeling are written, so bpm, timestamp
            // and duration stay as stored. The type goes in as its code from
            // MeasurementCursorMapper.
            ContentValues values = new ContentValues();
            values.put("note", settings.title.get());
            values.put("type", MeasurementCursorMapper.typeToCode(settings.scaleMode.get()));
            values.put("feelingId", settings.count.get());
            // The change is not on the server yet.
            values.put("isOnline", false);
            // Matches the row by _ID, with the id passed as a bound argument.
            getContentResolver().update(HrContentProvider.sessionUri, values, "_ID=?", new String[]{String.valueOf(measurementId)});
        }

        // Logged in, the sync runs at once and uploads the rows the server doesn't have yet;
        // logged out, result 2 says the row is only on the phone.
        if (UserSession.getInstance().isLoggedIn()) {
            setResult(RESULT_OK);
            syncMeasurements(this);
        } else {
            setResult(RESULT_SAVED_LOGGED_OUT);
        }

        // The prompt's answers finish the activity.
        if (MeasurementDetailHelper.isRatingPromptDue(dataManager.getSessionStats()[0])) {
            // Shown when isRatingPromptDue accepts the first of the session stats; until the
            // prompt is answered the activity stays open behind it.
            MeasurementDetailHelper.showRatingPrompt(0, this);
        } else {
            finish();
        }
    }

    /**
     * Deletes the stored measurement; a logged-in user's synced one goes from the server first, else
     * the next sync would bring it back, and stays on the phone when the server can't delete it.
     */
    private void deleteMeasurement() {
        // With no stored row nothing is deleted, yet the screen still returns RESULT_DELETED and
        // closes.
        if (measurementId >= 0) {
            HeartRateMeasurement measurement = SessionDataManager.getInstance(this).getSession(measurementId);
            // Only a row with a server id, for a logged-in user, goes through the server; any
            // other row is deleted on the phone at once.
            if (measurement != null && measurement.serverSessionId.get() > 0 && UserSession.getInstance().isLoggedIn()) {
                // The callback outlives this activity, which finishes below without waiting, so it
                // keeps the application context and a copy of the id.
                final Context context = getApplicationContext();
                final int sessionId = measurementId;
                ServerApi.sendRequest(ApiPath.USER_HEART_RATE_DELETE, new MeasurementDetailRequest(measurement.serverSessionId.get()), new RequestCallback() {
                    @Override
                    public void onError(int statusCode, Exception exception, String response) {
                        // On failure a toast is shown, the row stays, and the RESULT_DELETED set
                        // below has already reached the caller.
                        Toast.makeText(context, R.string.network_error_server, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        SessionDataManager.getInstance(context).deleteSession(sessionId);
                    }
                });
            } else {
                SessionDataManager.getInstance(this).deleteSession(measurementId);
            }
        }
        setResult(RESULT_DELETED);
        finish();
    }

    private void showFragment(Fragment fragment) {
        // commitNow replaces the fragment synchronously, so the container holds the new fragment
        // before the caller changes the edit button's visibility.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_measurement_detail_container, fragment).commitNow();
    }

    /**
     * For a logged-in user: uploads every stored measurement the server doesn't have yet (an edited
     * one under its server id) and marks it online with its server id, then merges the server's
     * measurements changed since the newest server change held; merged only after the uploads, the
     * server's list can't overwrite an edit that is not up yet.
     */
    public static void syncMeasurements(Context context) {
        // Logged out, there is no query and no request.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        final SessionDataManager dataManager = SessionDataManager.getInstance(context);
        long updatedSince = 0L;
        // updatedSince is the largest serverUpdatedAt among the rows, read before any upload. With
        // no cursor or no row it stays 0.
        Cursor cursor = context.getContentResolver().query(HrContentProvider.sessionUri, new String[]{"MAX(serverUpdatedAt) as _updated"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                updatedSince = cursor.getLong(0);
            }
            cursor.close();
        }
        final HrListRequest request = new HrListRequest(updatedSince);
        uploadUnsynced(dataManager, new Runnable() {
            @Override
            public void run() {
                // Starts only once uploadUnsynced has had every answer, whether success or error.
                ServerApi.syncHrList(request, new RequestCallback() {
                    // A failed list request is dropped; nothing is merged, so the next sync
                    // computes the same starting point again.
                    @Override
                    public void onError(int statusCode, Exception exception, String response) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        // The response is cast to BodyMeasurements and merged by the data manager.
                        dataManager.saveMeasurements((BodyMeasurements) response);
                    }
                });
            }
        });
    }

    /** Runs then once every upload has been answered. */
    static void uploadUnsynced(final SessionDataManager dataManager, final Runnable then) {
        // Starts at 1 as a hold for the loop itself, so then can't run while uploads are still
        // being sent; the last line of the method releases that hold.
        final int[] unanswered = {1};
        final Runnable answered = new Runnable() {
            @Override
            public void run() {
                // For example, with two uploads the count goes 1+2 = 3; the two answers and the
                // final release bring it to 0, and then runs once. With nothing to upload, the
                // release takes 1 to 0 and then runs at once.
                if (--unanswered[0] == 0) {
                    then.run();
                }
            }
        };
        // Rows without a MeasureGroup are skipped and never counted.
        for (Object id : dataManager.getUnsyncedIds()) {
            final int sessionId = (Integer) id;
            MeasureGroup measureGroup = dataManager.getMeasureGroup(sessionId);
            if (measureGroup == null) {
                continue;
            }
            unanswered[0]++;
            ServerApi.submitRecord(new RecordSubmitRequest(measureGroup), String.valueOf(measureGroup.getId()), new MeasureGroupCallback() {
                @Override
                public void onError(int statusCode, Exception exception, String response) {
                    answered.run();
                }

                @Override
                public void onSuccess(int statusCode, Object response) {
                    // On success, the server's group gives the row its server id and marks it
                    // online. A null body leaves the row as it was, but the upload still counts as
                    // answered.
                    MeasureGroup stored = (MeasureGroup) response;
                    if (stored != null) {
                        ContentValues values = new ContentValues();
                        values.put("serverSessionId", stored.getId());
                        values.put("isOnline", true);
                        dataManager.context.getContentResolver().update(HrContentProvider.sessionUri, values, "_ID=?", new String[]{String.valueOf(sessionId)});
                    }
                    answered.run();
                }
            });
        }
        answered.run();
    }
}

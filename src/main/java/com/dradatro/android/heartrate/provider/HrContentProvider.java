/*
 * Serves one SQLite table, measurements, through a content provider and passes any URI it does not
 * recognise to BaseContentProvider. onCreate registers the URI patterns under an authority read
 * from a string resource, builds the public static URIs, and opens the database through
 * DatabaseHelper. On first creation, DatabaseHelper runs the collected statements in one
 * transaction and then hands the database to the versioning manager. Insert, update, delete and
 * bulk insert share one shape: match the URI, act on measurements for session URIs, time the call,
 * and notify observers unless the no-notify URI was used. Query adds a per-user filter from
 * UserSession, reads command keywords from selectionArgs, and can open and close transactions
 * through the transaction URI.
 */
package com.dradatro.android.heartrate.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.cardiio.cardiio.iphone.R;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.dradatro.android.common.contentProvider.BaseContentProvider;
import com.dradatro.android.common.contentProvider.FacadeUtils;
import com.dradatro.android.common.contentProvider.versioning.VersioningContentProviderManager;

import java.util.LinkedList;
import java.util.List;

import app.core.Logger;
import app.core.MeasurementsSchema.MeasurementsTable;
import app.core.UserSession;

/**
 * Every operation falls through to the matching BaseContentProvider method when the URI code is
 * not handled in its switch.
 */
public class HrContentProvider extends BaseContentProvider {

    private static final String LOG_TAG = "rtContentProvider";

    /**
     * Static, so one helper is shared by every instance in the process. It stays null until
     * initDatabase runs, and each data method checks it first.
     */
    private static DatabaseHelper dbHelper;
    /**
     * Set in onCreate; null until then, as are the URI fields built from it.
     */
    public static String authority = null;
    private static UriMatcher uriMatcher;
    /**
     * SESSION_NO_NOTIFY does the same table work as SESSION but skips notifyChange.
     * SESSION_DO_NOTIFY touches no data and only sends a notification when queried.
     */
    private static final int SESSION = 1;
    private static final int SESSION_ID = 2;
    private static final int SESSION_NO_NOTIFY = 3;
    private final static int TRANSACTION_URI_MATCH = 4;
    private final static int BRANDABLE_ELEMENT = 5;
    private final static int SESSION_DO_NOTIFY = 6;

    private final static String DB_NAME = "db";
    /**
     * Passed to SQLiteOpenHelper; an existing file with a lower version makes
     * DatabaseHelper.onUpgrade run on the next open.
     */
    private final static int DB_VERSION = 2;

    /**
     * Filled by initDatabase and read only by DatabaseHelper.onCreate, so they matter only when
     * the database file is first created.
     */
    private static List<String> createTableStatements = new LinkedList<String>();
    private static List<String> createIndexStatements = new LinkedList<String>();
    private static List<String> createExtraStatements = new LinkedList<String>();

    /**
     * Built in onCreate from the authority; other code reads them statically, so they are null
     * before the provider has been created.
     */
    public static Uri sessionUri, sessionNoNotifyUri, sessionDoNotifyUri,  transactionUri, brandableElementUri;

    /**
     * The user id that the plain session query last served; -1 means none yet, so the first real
     * user id always counts as a change.
     */
    private long lastUserId = -1;

    /**
     * An inner, non-static class, because its callbacks use the enclosing provider's getContext().
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // One transaction wraps every create statement, so the table and its indexes are
            // committed together.
            db.beginTransaction();
            // Tables run before indexes because the index statements refer to the measurements
            // table.
            for (String element : createTableStatements) {
                // db is typed SQLiteDatabase, so for a non-null db this test is false and the
                // SQLiteInstrumentation call is the one that runs; the same pattern repeats
                // throughout the class.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(element);
                } else {
                    SQLiteInstrumentation.execSQL(db, element);
                }
            }

            for (String element : createIndexStatements) {
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(element);
                } else {
                    SQLiteInstrumentation.execSQL(db, element);
                }
            }

            for (String element : createExtraStatements) {
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(element);
                } else {
                    SQLiteInstrumentation.execSQL(db, element);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            // Runs after the commit above and is given the same open database together with the
            // facades returned by FacadeUtils.
            VersioningContentProviderManager.getInstance(getContext()).onCreate(db, FacadeUtils.getFacades(getContext()));
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both version numbers are ignored; the whole upgrade is left to the versioning
            // manager.
            VersioningContentProviderManager.getInstance(getContext()).onUpgrade(db, FacadeUtils.getFacades(getContext()));
        }
    }

    @Override
    public boolean onCreate() {
        super.onCreate();

        // Every pattern and URI below is built from this authority, so this line must run first.
        authority = getContext().getString(R.string.flavor_contentprovider_sqlite);

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "session", SESSION);
        uriMatcher.addURI(authority, "session_noNotify", SESSION_NO_NOTIFY);
        uriMatcher.addURI(authority, "session_doNotify", SESSION_DO_NOTIFY);
        // "#" matches only a numeric segment, so session/42 yields SESSION_ID and session/abc
        // yields NO_MATCH.
        uriMatcher.addURI(authority, "session/#", SESSION_ID);
        uriMatcher.addURI(authority, "transaction", TRANSACTION_URI_MATCH);
        uriMatcher.addURI(authority, "brandableElement", BRANDABLE_ELEMENT);

        sessionUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/session");
        sessionNoNotifyUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/session_noNotify");
        sessionDoNotifyUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/session_doNotify");
        transactionUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/transaction");
        brandableElementUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/brandableElement");


        // The helper is static and may remain from an earlier provider instance in the same
        // process; it is closed and cleared so initDatabase builds a fresh one.
        if(dbHelper != null){
            dbHelper.getWritableDatabase().close();
            dbHelper.close();
            dbHelper = null;
        }

        return initDatabase();
    }

    /**
     * Returns true at once if a helper exists. Otherwise it fills the statement lists, creates the
     * helper and forces the database open, so that onCreate or onUpgrade runs here rather than on
     * the first request.
     */
    private boolean initDatabase() {
        if (dbHelper != null) {
            return true;
        }

        if (dbHelper != null) {
            dbHelper.getWritableDatabase().close();
            dbHelper.close();
            dbHelper = null;
        }

        // The double-brace list is an anonymous LinkedList subclass; its contents are copied into
        // the static list.
        createTableStatements.addAll(new LinkedList<String>() {{
            add(MeasurementsTable.createTable());
        }});

        createIndexStatements.addAll(new LinkedList<String>() {{
            // "if not exists" lets these statements run against a database that already has the
            // indexes without failing.
            add("create index if not exists idxId on measurements (_ID);");
            add("create index if not exists idxUserId on measurements (userid);");
            add("create index if not exists idxTimestamp on measurements (timestamp);");
            add("create index if not exists idxServerId on measurements (serverSessionId);");
            add("create index if not exists idxIsOnline on measurements (isOnline);");
            add("create index if not exists idxMonth on measurements (month);");
            add("create index if not exists idxYear on measurements (year);");
        }});

        dbHelper = new DatabaseHelper(getContext());

        SQLiteDatabase db = null;
        try {
            // The first call creates the file and triggers DatabaseHelper.onCreate; an
            // SQLiteException is logged and leaves db null.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            Logger.tag(LOG_TAG).debug("openDatabaseFile - catch", e);
        }
        // This becomes the return value of onCreate, so a failed open reports the provider as not
        // created.
        return db != null;
    }

    @Override
    public String getType(Uri uri) {
        String sRet = null;

        switch (uriMatcher.match(uri)) {
            case BRANDABLE_ELEMENT:
                sRet = "brandableElement";
                break;

            case SESSION:
                sRet = "session";
                break;

            default:
                super.getType(uri);
                break;
        }
        return sRet;
    }

    @Override
    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With no helper or no values, the caller gets a non-null Uri parsed from a message string
        // rather than null.
        if (dbHelper == null)  return Uri.parse("Open database first!");
        if (values == null) return Uri.parse("no values to insert");

        Uri returnUri = null;
        long rowId = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int uriMatch = uriMatcher.match(uri);
        final long begin = System.currentTimeMillis();
        boolean notify = true;


        switch (uriMatch) {
            // There is no break here, so the no-notify URI falls into the SESSION insert with
            // notify already cleared.
            case SESSION_NO_NOTIFY:
                notify = false;
            case SESSION: {
                if (!(db instanceof SQLiteDatabase)) {
                    rowId = db.insert("measurements", null, values);
                } else {
                    rowId = SQLiteInstrumentation.insert(db, "measurements", null, values);
                }
                // Insert returns -1 on failure, so only a positive id gives a content URI; row 7
                // gives sessionUri/7, even when the no-notify URI was used.
                if (rowId > 0) {
                    returnUri = ContentUris.withAppendedId(sessionUri, rowId);
                }
                break;
            }

            default: {
                // rowId stays -1 on this path, so no notification follows and the base result is
                // returned as is.
                returnUri = super.insert(uri, values);
            }
        }
        final long end = System.currentTimeMillis();

        // Logs the numeric match code, not the URI text, along with the elapsed milliseconds.
        Logger.tag(LOG_TAG).debug("insert, uri: " + uriMatcher.match(uri) + ", time needed: " + (end - begin));

        if (notify && rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        if (returnUri != null) {
            return returnUri;
        }

        // Reached only when no URI was produced, for example Uri.parse("-1") after a failed
        // insert.
        return Uri.parse(String.valueOf(rowId));
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // -1 signals a missing helper, which sets it apart from a delete that matched 0 rows.
        if (dbHelper == null) return -1;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = -1;
        final int uriMatch = uriMatcher.match(uri);
        final long begin = System.currentTimeMillis();
        boolean notify = true;

        switch (uriMatch) {
            // Falls through to the SESSION delete with notify cleared, as in insert.
            case SESSION_NO_NOTIFY:
                notify = false;
            case SESSION: {
                if (!(db instanceof SQLiteDatabase)) {
                    deletedRows = db.delete("measurements", selection, selectionArgs);
                } else {
                    deletedRows = SQLiteInstrumentation.delete(db, "measurements", selection, selectionArgs);
                }
                break;
            }

            default: {
                // deletedRows is not assigned here, so this method returns -1 for any URI that is
                // not a session URI.
                super.delete(uri, selection, selectionArgs);
                break;
            }
        }

        final long end = System.currentTimeMillis();

        Logger.tag(LOG_TAG).debug("delete, uri: " + uriMatcher.match(uri) + ", time needed: " + (end - begin));

        if (notify && deletedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return deletedRows;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (dbHelper == null) return -1;
        if (values == null) return -1;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int insertedRows = 0;
        db.beginTransaction();

        long rowID = -1;
        long begin;
        long end;

        boolean notify = true;
        begin = System.currentTimeMillis();

        final int uriMatch = uriMatcher.match(uri);
        switch (uriMatch) {
            case SESSION_NO_NOTIFY:
                notify = false;
            case SESSION: {
                db = dbHelper.getWritableDatabase();
                for (ContentValues cv : values) {
                    // Null entries are skipped and not counted.
                    if (cv == null) continue;
                    if (!(db instanceof SQLiteDatabase)) {
                         rowID = db.insert("measurements", null, cv);
                    } else {
                        rowID = SQLiteInstrumentation.insert(db, "measurements", null, cv);
                    }

                    // Any id other than -1 counts, so the count is the number of non-null values
                    // whose insert succeeded.
                    if (rowID != -1) {
                        insertedRows++;
                    }
                }
                break;
            }

            default: {
                // The base bulkInsert runs inside the transaction opened above.
                insertedRows = super.bulkInsert(uri, values);
            }
        }

        // Commits only if something was inserted. For 3 values with 2 successes, both rows are
        // kept; with 0 successes, endTransaction rolls everything back.
        if (insertedRows > 0) {
            db.setTransactionSuccessful();
        }

        end = System.currentTimeMillis();

        Logger.tag(LOG_TAG).debug("bulkinsert, uri: " + uriMatcher.match(uri) + ", time needed: " + (end - begin));

        // Ends the transaction after the timing log; without the success mark this rolls back.
        db.endTransaction();

        if (notify && insertedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return insertedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns -1 before touching the database, to tell this case apart from an update that
        // matched 0 rows.
        if (dbHelper == null || values == null) {
            Logger.tag(LOG_TAG).debug("update: dbHelper == null || values == null");
            return -1;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affected = -1;

        final int uriMatch = uriMatcher.match(uri);
        long begin = System.currentTimeMillis();
        boolean notify = true;

        switch (uriMatch) {
            // Falls through to the SESSION update with notify cleared.
            case SESSION_NO_NOTIFY:
                notify = false;
            case SESSION: {
                if (!(db instanceof SQLiteDatabase)) {
                     affected = db.update("measurements", values, selection, selectionArgs);
                } else {
                    affected = SQLiteInstrumentation.update(db, "measurements", values, selection, selectionArgs);
                }
                break;
            }

            default: {
                affected = super.update(uri, values, selection, selectionArgs);
            }
        }

        long end = System.currentTimeMillis();

        Logger.tag(LOG_TAG).debug("update, uri: " + uriMatcher.match(uri) + ", time needed: " + (end - begin));

        if (notify && affected > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Logs the selection, the row count and every value written, at info level.
        Logger.tag(LOG_TAG).info("update: selection: " + selection + ", rowsAffected: " + affected + ",  values: " + values);
        return affected;
    }


    /**
     * Session queries are scoped to the current user unless the selection already mentions userid.
     * The first element of selectionArgs can pick a custom statement, and the transaction and
     * do-notify URIs use query as a command channel.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (dbHelper == null) return null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        long begin = System.currentTimeMillis();

        // execute the statement passed as selection when selectionArgs flags it as a raw query
        if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0].equals("rawQuery")) {
            // The whole selection string is run as SQL and the URI is ignored, so neither the user
            // filter nor a notification URI is applied.
            String query = selection;

            Logger.tag(LOG_TAG).debug("raw: " + query);

            if (!(db instanceof SQLiteDatabase)) {
                c = db.rawQuery(query, null);
            } else {
                c = SQLiteInstrumentation.rawQuery(db, query, null);
            }

        } else {
            final int uriMatch = uriMatcher.match(uri);
            long userId;
            switch (uriMatch) {
                case SESSION: {
                    // The user filter is added only if the selection does not contain "userid"
                    // anywhere. With userId 12, "month=3" becomes "month=3 and userid=12", and a
                    // null selection becomes "userid=12".
                    userId = UserSession.getInstance().userId.get();

                    if (selection != null) {
                        if (!selection.contains("userid")) {
                            selection += " and userid=" + String.valueOf(userId);
                        }
                    } else {
                        selection = "userid=" + String.valueOf(userId);
                    }

                    // From here on, selectionArgs[0] acts as a keyword. The keyword branches build
                    // the SQL by string concatenation and pass no bind arguments.
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        if ("lastMeasurement".equals(selectionArgs[0])) {
                            // The subquery finds the latest timestamp among rows passing the
                            // selection; the outer select returns every measurements row carrying
                            // that timestamp.
                            String statement = "select * from measurements where timestamp = ( SELECT MAX(timestamp) FROM measurements where " + selection +");";

                            if (!(db instanceof SQLiteDatabase)) {
                                c = db.rawQuery(statement, null);
                            } else {
                                c = SQLiteInstrumentation.rawQuery(db, statement, null);
                            }
                            // Ties the cursor to sessionUri, so it is told to reload when session
                            // data changes.
                            c.setNotificationUri(getContext().getContentResolver(), sessionUri);
                        }
                        else if("measurementsLastAmount".equals(selectionArgs[0])){
                            int limit;
                            try {
                                // selectionArgs[1] holds the row count, so " 5 " gives "limit 5";
                                // a value that is not a number makes the query return null. This
                                // cursor gets no notification URI.
                                limit = Integer.parseInt(selectionArgs[1].trim());
                            } catch (NumberFormatException e) {
                                return null;
                            }
                            String statement = "select * from measurements where " +  selection + " order by timestamp desc  limit "+limit+";";
                            Logger.tag(LOG_TAG).debug(statement);
                            if (!(db instanceof SQLiteDatabase)) {
                                c = db.rawQuery(statement, null);
                            } else {
                                c = SQLiteInstrumentation.rawQuery(db, statement, null);
                            }
                        }
                        else if ("measurementsSumPerMonth".equals(selectionArgs[0])) {
                            // Gives one row per month and year, newest first. ROWID AS _id
                            // supplies the _id column that cursor adapters expect. Two rows in
                            // month 3 with bpm 60 and 70 give sessionCount 2 and sumBPM 130.
                            String statement = "select ROWID AS _id, count(*) as sessionCount, sum(bpm) as sumBPM, month, year from measurements where " + selection + " group by month, year order by year desc, month desc;";
                            Logger.tag(LOG_TAG).debug(statement);
                            if (!(db instanceof SQLiteDatabase)) {
                                c = db.rawQuery(statement, null);
                            } else {
                                c = SQLiteInstrumentation.rawQuery(db, statement, null);
                            }
                            c.setNotificationUri(getContext().getContentResolver(), sessionUri);
                        }
                        else if ("sessionsPerMonth".equals(selectionArgs[0]) && selectionArgs.length >= 3 && selectionArgs[1] != null && selectionArgs[2] != null) {
                            String year = selectionArgs[1];
                            String month = selectionArgs[2];
                            try {
                                int y = Integer.parseInt(year);
                                int m = Integer.parseInt(month);

                                String whereClause = "year=" + y + " and month=" + m + " and " + selection;
                                Logger.tag(LOG_TAG).debug(whereClause);
                                String sortorder = "timestamp desc";
                                // Uses the fixed MeasurementsTable projection and the "timestamp
                                // desc" order; the caller's projection and sortOrder are ignored.
                                String[] columns = MeasurementsTable.projection;
                                if (!(db instanceof SQLiteDatabase)) {
                                    c = db.query("measurements", columns, whereClause, null, null, null, sortorder);
                                } else {
                                    c = SQLiteInstrumentation.query(db, "measurements", columns, whereClause, null, null, null, sortorder);
                                }
                                c.setNotificationUri(getContext().getContentResolver(), sessionUri);
                            } catch (NumberFormatException e) {
                                return null;
                            }
                        }
                        else {
                            // An unknown keyword is passed to SQLite as an ordinary bind argument
                            // for the selection.
                            if (!(db instanceof SQLiteDatabase)) {
                                c = db.query("measurements", projection, selection, selectionArgs, null, null, sortOrder);
                            } else {
                                c = SQLiteInstrumentation.query((SQLiteDatabase) db, "measurements", projection, selection, selectionArgs, null, null, sortOrder);
                            }
                        }
                    } else {
                        // Only the query with no selectionArgs notices a user switch; it notifies
                        // observers of this URI so cursors still holding the previous user's rows
                        // reload.
                        if (userId != lastUserId) {
                            // notify that the full sessions data set has changed when the user id has changed
                            lastUserId = userId;
                            getContext().getContentResolver().notifyChange(uri, null);
                        }
                        if (!(db instanceof SQLiteDatabase)) {
                            c = db.query("measurements", projection, selection, selectionArgs, null, null, sortOrder);
                        } else {
                            c = SQLiteInstrumentation.query(db, "measurements", projection, selection, selectionArgs, null, null, sortOrder);
                        }
                    }
                }
                break;

                case SESSION_ID: {
                    // For session/42 the segments are "session" and "42", giving "_ID=42"; with
                    // fewer than two segments c stays null.
                    if(uri.getPathSegments() != null && uri.getPathSegments().size() >= 2) {
                        String id = uri.getPathSegments().get(1);
                        String where = "_ID=" + id;
                        if(!(db instanceof SQLiteDatabase)){
                            c = db.query("measurements", projection, where, selectionArgs, null, null, sortOrder);
                        }else {
                            c = SQLiteInstrumentation.query(db, "measurements", projection, where, selectionArgs, null, null, sortOrder);
                        }
                    }
                    break;
                }

                case SESSION_DO_NOTIFY: {
                    // Sends one notification to sessionUri observers and returns a null cursor,
                    // which is useful after a series of no-notify writes.
                    getContext().getContentResolver().notifyChange(sessionUri, null);
                    break;
                }

                // Transactions are driven by keywords in selectionArgs[0], compared without regard
                // to case. Android binds a database transaction to the thread that began it, so
                // begin and commit or rollback must come from the same thread.
                case TRANSACTION_URI_MATCH: {
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        if ("beginTransaction".equalsIgnoreCase(selectionArgs[0])) {
                            db.beginTransaction();
                        } else if ("commitTransaction".equalsIgnoreCase(selectionArgs[0])) {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        } else if ("rollbackTransaction".equalsIgnoreCase(selectionArgs[0])) {
                            // Ending without setTransactionSuccessful rolls back every change made
                            // since beginTransaction.
                            db.endTransaction();
                        }
                    }
                    break;
                }

                default: {
                    // The base class handles every URI code not matched above.
                    c = super.query(uri, projection, selection, selectionArgs, sortOrder);
                }
            }
        }

        long end = System.currentTimeMillis();
        // c is null for the transaction and do-notify URIs, and for a session/# URI without an id.
        Logger.tag(LOG_TAG).debug("qry, uri: " + uriMatcher.match(uri) + ", time needed: " + (end - begin));

        return c;
    }
}

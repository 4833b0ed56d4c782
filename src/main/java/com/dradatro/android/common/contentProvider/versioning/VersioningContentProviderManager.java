/*
 * Records which version of each ContentProviderFacade is installed in the facadeVersions table,
 * and uses that record to create and upgrade the database. onCreate runs every facade's create
 * statements. onUpgrade reads each facade's stored version and then creates the facade, runs its
 * upgrade statements, or leaves it alone. After a facade's statements run, its new version is
 * written inside the same transaction, so the schema changes and the version row commit or roll
 * back together. Each public method wraps its work in a ContentProviderManagerOperation passed to
 * the base class's execute, then returns the value given to setResult.
 */
package com.dradatro.android.common.contentProvider.versioning;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.ArrayList;
import java.util.List;

public class VersioningContentProviderManager extends BaseContentProviderManager {

    private static final String TAG = "VersioningContentProviderManager";
    private Context context;
    /**
     * Shared instance created lazily by getInstance; it keeps the context supplied by the first
     * call.
     */
    private static VersioningContentProviderManager instance;

    /**
     * Later calls return the existing instance and ignore their argument. The application context
     * is stored rather than the caller's, so an activity context passed in is not retained.
     */
    public static VersioningContentProviderManager getInstance(Context androidContext) {
        if (instance == null) {
            instance = new VersioningContentProviderManager(androidContext.getApplicationContext());
        }

        return instance;
    }

    public VersioningContentProviderManager(Context androidContext) {
        super();
        this.context = androidContext;
    }

    /**
     * Sentinel version returned when no row exists for a facade name; callers treat it as a signal
     * to create or insert.
     */
    public static final int FACADE_NOT_INSTALLED = -1;

    /**
     * Looks the version up through the ContentResolver, so the query goes to whatever provider
     * serves CONTENT_URI_FACADE_VERSION.
     */
    public int getInstalledFacadeVersion(final String facadeName) {
        ContentProviderManagerOperation<Integer> op = new ContentProviderManagerOperation<Integer>() {
            @Override
            public void execute() {
                int version = FACADE_NOT_INSTALLED;

                ContentResolver cr = context.getContentResolver();
                // Selects by facade name with a bound argument and a null projection, so all
                // columns come back.
                Cursor cursor = cr.query(VersioningFacade.CONTENT_URI_FACADE_VERSION, null, VersioningFacade.FacadeVersionTable.FACADE_NAME + "=?", new String[] {facadeName}, null);
                if (cursor != null) {
                    // Only the first matching row is read; a null cursor or no match leaves
                    // FACADE_NOT_INSTALLED.
                    if (cursor.moveToNext()) {
                        version = cursor.getInt(cursor.getColumnIndex(VersioningFacade.FacadeVersionTable.FACADE_VERSION));
                    }
                    cursor.close();
                }

                setResult(version);
            }
        };

        execute(op);

        return op.getResult();
    }

    /**
     * Runs the same lookup directly on the given database handle, which onUpgrade passes in. Any
     * exception, such as a missing facadeVersions table, is caught and leaves
     * FACADE_NOT_INSTALLED, so onUpgrade then creates that facade from scratch.
     */
    private int getInstalledFacadeVersion(final SQLiteDatabase db, final String facadeName) {
        int version = FACADE_NOT_INSTALLED;

        try {
            String tableName = VersioningFacade.FacadeVersionTable.TABLE_NAME;
            String[] columns = VersioningFacade.FacadeVersionTable.COLUMNS;
            String selection = VersioningFacade.FacadeVersionTable.FACADE_NAME + "=?";
            String[] selectionArgs = new String[] {
                    facadeName
            };
            String groupBy = null;
            String having = null;
            String orderBy = null;

            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having,
                        orderBy);
            } else {
                cursor = SQLiteInstrumentation.query(db, tableName, columns, selection, selectionArgs, groupBy, having,
                        orderBy);
            }
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    version = cursor.getInt(cursor.getColumnIndex(VersioningFacade.FacadeVersionTable.FACADE_VERSION));
                }
                cursor.close();
            }
        }
        catch (Exception e) {
            e.getMessage();
        }

        return version;
    }

    /**
     * Update-then-insert upsert: a new row is inserted only when no row matched the name. A failed
     * write rolls the transaction back and its exception is rethrown to the caller.
     */
    public boolean setInstalledFacadeVersion(final SQLiteDatabase db, final String facadeName, final int version) {
        ContentProviderManagerOperation<Boolean> op = new ContentProviderManagerOperation<Boolean>() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put(VersioningFacade.FacadeVersionTable.FACADE_VERSION, version);
                // Timestamp of this write, in milliseconds since the epoch.
                values.put(VersioningFacade.FacadeVersionTable.FACADE_UPADATED_AT, System.currentTimeMillis());

                // When createFacade or upgradeFacade calls this method, this transaction nests
                // inside theirs, so nothing commits until their outer transaction ends
                // successfully.
                db.beginTransaction();
                try {
                    String[] whereArgs = new String[] {facadeName};
                    int updatedRows;
                    if (!(db instanceof SQLiteDatabase)) {
                        updatedRows = db.update("facadeVersions", values, VersioningFacade.FacadeVersionTable.FACADE_NAME + "=?", whereArgs);
                    } else {
                        updatedRows = SQLiteInstrumentation.update(db, "facadeVersions", values, VersioningFacade.FacadeVersionTable.FACADE_NAME + "=?", whereArgs);
                    }

                    // No row exists for this name yet. The name column is added only now because
                    // the update matched rows by name and did not need a name value.
                    if (updatedRows == 0) {
                        values.put(VersioningFacade.FacadeVersionTable.FACADE_NAME, facadeName);
                        if (!(db instanceof SQLiteDatabase)) {
                            db.insert("facadeVersions", null, values);
                        } else {
                            SQLiteInstrumentation.insert(db, "facadeVersions", null, values);
                        }
                    }

                    db.setTransactionSuccessful();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
                finally {
                    db.endTransaction();
                }

                // Reached only when no exception escaped, so whenever this method returns, the
                // result is true.
                setResult(true);
            }
        };

        execute(op);

        return op.getResult();
    }

    /**
     * Reads the installed version first, then inserts a row if none exists or updates the existing
     * one. An insert always reports true. An update reports true only when exactly one row
     * changed, so duplicate rows for the same name give false.
     */
    public boolean setInstalledFacadeVersion(final String facadeName, final int version) {
        ContentProviderManagerOperation<Boolean> op = new ContentProviderManagerOperation<Boolean>() {
            @Override
            public void execute() {
                boolean success;
                int installedVersion = getInstalledFacadeVersion(facadeName);

                ContentValues facadeContentValues = new ContentValues();
                facadeContentValues.put(VersioningFacade.FacadeVersionTable.FACADE_VERSION, version);
                facadeContentValues.put(VersioningFacade.FacadeVersionTable.FACADE_UPADATED_AT, System.currentTimeMillis());

                ContentResolver cr = context.getContentResolver();
                if (installedVersion == FACADE_NOT_INSTALLED) {
                    // The name is set only for inserts; for updates it is the selection argument.
                    facadeContentValues.put(VersioningFacade.FacadeVersionTable.FACADE_NAME, facadeName);
                    cr.insert(VersioningFacade.CONTENT_URI_FACADE_VERSION, facadeContentValues);
                    success = true;
                } else {
                    int updatedFields = cr.update(VersioningFacade.CONTENT_URI_FACADE_VERSION, facadeContentValues, VersioningFacade.FacadeVersionTable.FACADE_NAME+"= ? ", new String[] {facadeName});
                    success = updatedFields == 1;
                }

                setResult(success);
            }
        };

        execute(op);

        return op.getResult();
    }

    /**
     * A facade with no version row is fully created, and one whose stored version is lower than
     * getCurrentVersion is upgraded; an equal or higher stored version is left untouched. Example:
     * stored 1 and current 3 calls upgradeFacade with oldVersion 1, which asks the facade for
     * onUpgrade(1, 3). A null or empty list does nothing.
     */
    public void onUpgrade(final SQLiteDatabase db, final List<ContentProviderFacade> facades) {
        execute(new ContentProviderManagerOperation<Void>() {
            @Override
            public void execute() {

                if (facades == null || facades.size() == 0) {
                    return;
                }

                for (ContentProviderFacade facade : facades) {
                    int installedVersion = getInstalledFacadeVersion(db, facade.getName());

                    if (installedVersion == FACADE_NOT_INSTALLED) {
                        createFacade(db, facade);
                    }
                    else if (installedVersion < facade.getCurrentVersion()) {
                        upgradeFacade(db, facade, installedVersion);
                    }
                }
            }
        });
    }

    /**
     * Creates every listed facade without checking stored versions; a null or empty list does
     * nothing.
     */
    public void onCreate(final SQLiteDatabase db, final List<ContentProviderFacade> facades) {
        execute(new ContentProviderManagerOperation<Void>() {
            @Override
            public void execute() {

                if (facades == null || facades.size() == 0) {
                    return;
                }

                for (ContentProviderFacade facade : facades) {
                    createFacade(db, facade);
                }
            }
        });
    }

    /**
     * Runs the facade's upgrade SQL in order and records the current version in the same
     * transaction. An empty statement list returns before anything is written, so the stored
     * version stays at oldVersion.
     */
    private void upgradeFacade(SQLiteDatabase db, ContentProviderFacade facade, int oldVersion) {
        List<String> sqlStatements = facade.onUpgrade(oldVersion, facade.getCurrentVersion());

        if (sqlStatements.size() <= 0) {
            return;
        }

        db.beginTransaction();

        try {
            for(String sql : sqlStatements) {
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL(db, sql);
                }
            }

            // Written last, so if any statement above fails this step is skipped and the whole
            // transaction, version row included, rolls back.
            setInstalledFacadeVersion(db, facade.getName(), facade.getCurrentVersion());

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            // The finally block's endTransaction runs before the wrapped exception propagates;
            // because setTransactionSuccessful was not reached, it rolls back.
            throw new RuntimeException(e);
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Runs table, index and initial-data statements in that order, so tables exist before indexes
     * and inserts use them. If all three lists are empty, nothing runs and no version row is
     * written.
     */
    private void createFacade(SQLiteDatabase db, ContentProviderFacade facade) {
        List<String> sqlStatements = new ArrayList<String>();
        sqlStatements.addAll(facade.getCreateTableStatements());
        sqlStatements.addAll(facade.getCreateIndexStatements());
        sqlStatements.addAll(facade.getCreateInitialDataStatements());

        if (sqlStatements.size() <= 0) {
            return;
        }

        db.beginTransaction();

        try {
            for(String sql : sqlStatements) {
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL(db, sql);
                }
            }

            // Recording the version inside this transaction is what makes a later onUpgrade see
            // this facade as installed.
            setInstalledFacadeVersion(db, facade.getName(), facade.getCurrentVersion());

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        finally {
            db.endTransaction();
        }
    }
}

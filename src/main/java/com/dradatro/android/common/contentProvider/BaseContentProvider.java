/*
 * Routes each content URI to a table by asking the facades in list order, then runs the query,
 * insert, update or delete on the subclass's database. onCreate must run first, because it fetches
 * the facade list that every other call reads. Queries register their cursor for the URI and
 * writes that change rows notify it, so open cursors see later writes. A URI that no facade claims
 * gives null or 0 and touches no table.
 */
package com.dradatro.android.common.contentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * The app's content provider base: a subclass answers its own URIs and hands the others here,
 * where each facade's URIs reach that facade's table in the subclass's database.
 */
public abstract class BaseContentProvider extends ContentProvider {
    /**
     * Static, so it is set for the whole process by whichever provider instance ran onCreate last;
     * before that it is null.
     */
    public static Uri CONTENT_URI_TRANSACTION;
    private List<ContentProviderFacade> facades;

    public abstract SQLiteOpenHelper getDbHelper();

    @Override
    public boolean onCreate() {
        CONTENT_URI_TRANSACTION = Uri.parse("content://" + getContext().getPackageName() + ".contentProvider.SQLite/transaction");
        facades = FacadeUtils.getFacades(getContext());
        return true;
    }

    /**
     * The first facade whose matcher knows the URI wins, so with FacadeUtils' order
     * VersioningFacade is asked before UserFacade; null means no facade claims the URI.
     */
    private ContentProviderFacade facadeOf(Uri uri) {
        for (ContentProviderFacade facade : facades) {
            if (facade.matchesUri(uri) != UriMatcher.NO_MATCH) {
                return facade;
            }
        }
        return null;
    }

    private String tableOf(Uri uri) {
        ContentProviderFacade facade = facadeOf(uri);
        // The match code is looked up again and mapped to a table name; for UserFacade, code 1
        // (sportDevice) maps to the device table.
        return facade == null ? null : facade.getTable(facade.matchesUri(uri));
    }

    @Override
    public String getType(Uri uri) {
        ContentProviderFacade facade = facadeOf(uri);
        return facade == null ? null : facade.getType(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableOf(uri);
        if (table == null) {
            return null;
        }
        Cursor cursor = getDbHelper().getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        if (table == null) {
            return null;
        }
        long rowId = getDbHelper().getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so then no URI is returned and no change is
        // announced; a row id of 7 would yield the given URI with /7 appended.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        if (table == null) {
            return 0;
        }
        int rows = getDbHelper().getWritableDatabase().update(table, values, selection, selectionArgs);
        // Observers are told only when at least one row changed, so an update that matches nothing
        // stays silent.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        if (table == null) {
            return 0;
        }
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        int rows = db.delete(table, selection, selectionArgs);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}

/*
 * Describes one slice of the database. A subclass adds its paths with addUri, and
 * BaseContentProvider asks matchesUri for a code and getTable for the table behind it. The matcher
 * starts empty and answers NO_MATCH for any URI until addUri is called.
 */
package com.dradatro.android.common.contentProvider;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.List;

/**
 * One part of the app's database behind the shared content provider: its tables, their schema
 * versions and the URIs (under its authority) that reach them.
 */
public abstract class ContentProviderFacade {
    private final Context context;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public ContentProviderFacade(Context androidContext) {
        this.context = androidContext;
    }

    /**
     * Needs context, which the constructor sets first, so subclasses call addUri from their own
     * constructor after super; the authority is whatever getAuthority returns at that moment.
     */
    protected void addUri(String path, int code) {
        uriMatcher.addURI(getAuthority(context), path, code);
    }

    /**
     * The code the URI was added with, or UriMatcher.NO_MATCH.
     */
    public int matchesUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    public abstract String getAuthority(Context androidContext);

    public abstract List<String> getCreateTableStatements();

    public abstract List<String> getCreateIndexStatements();

    public abstract List<String> getCreateInitialDataStatements();

    public abstract String getType(Uri uri);

    public abstract String getTable(int code);

    public abstract List<String> onUpgrade(int oldVersion, int newVersion);

    public abstract String getName();

    public abstract int getCurrentVersion();
}

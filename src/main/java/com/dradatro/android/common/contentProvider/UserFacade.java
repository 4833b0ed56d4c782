/*
 * Serves the sport device table. The constructor sets the static device URI, registers the
 * sportDevice path under code 1 and records its class as built. getTable and getType answer only
 * for code 1 and give null otherwise, and the create lists add the table and an index on udid at
 * schema version 1.
 */
package com.dradatro.android.common.contentProvider;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.SportDeviceModels.DeviceColumns;

/**
 * The user's sport device table behind the app's content provider. Its URI is set when the
 * facade is built; until then isInitialized says no and the device code leaves the table alone.
 */
public class UserFacade extends ContentProviderFacade {

    /**
     * Static and overwritten by each constructor call; null until the first facade is built.
     */
    public static Uri CONTENT_URI_SPORT_DEVICE;

    public static final int CODE_SPORT_DEVICE = 1;

    public static final String PATH_SPORT_DEVICE = "sportDevice";

    /**
     * Rewritten on every getAuthority call, so it is null until one is made; for a package p it
     * reads p.contentProvider.SQLite.
     */
    public static String AUTHORITY;

    private static final Set<Class<?>> initializedFacades = new HashSet<Class<?>>();

    public UserFacade(Context androidContext) {
        // super must run first so that the context exists when addUri asks getAuthority for the
        // authority.
        super(androidContext);
        CONTENT_URI_SPORT_DEVICE = Uri.parse("content://" + getAuthority(androidContext) + "/" + PATH_SPORT_DEVICE);
        addUri(PATH_SPORT_DEVICE, CODE_SPORT_DEVICE);
        synchronized (initializedFacades) {
            // getClass() records the runtime class, so a subclass registers itself, not
            // UserFacade; the set is shared across instances and guarded by its own lock.
            initializedFacades.add(getClass());
        }
    }

    /** Whether a facade of that class has been built, so that its URIs are set. */
    public static boolean isInitialized(Class<? extends ContentProviderFacade> facadeClass) {
        synchronized (initializedFacades) {
            return initializedFacades.contains(facadeClass);
        }
    }

    @Override
    public String getAuthority(Context androidContext) {
        AUTHORITY = androidContext.getPackageName() + ".contentProvider" + ".SQLite";
        return AUTHORITY;
    }

    @Override
    public List<String> getCreateTableStatements() {
        return Arrays.asList(DeviceColumns.getCreateStatement());
    }

    @Override
    public List<String> getCreateIndexStatements() {
        // The if not exists clause keeps the statement harmless when it runs against a database
        // that already has the index.
        return Arrays.asList("create index if not exists idxSportDeviceUdid on " + DeviceColumns.TABLE_NAME + " (udid);");
    }

    @Override
    public List<String> getCreateInitialDataStatements() {
        return new ArrayList<String>();
    }

    @Override
    public String getType(Uri uri) {
        return matchesUri(uri) == CODE_SPORT_DEVICE ? PATH_SPORT_DEVICE : null;
    }

    @Override
    public String getTable(int code) {
        return code == CODE_SPORT_DEVICE ? DeviceColumns.TABLE_NAME : null;
    }

    /** Version 1 is the only schema version. */
    @Override
    public List<String> onUpgrade(int oldVersion, int newVersion) {
        return new ArrayList<String>();
    }

    @Override
    public String getName() {
        return "UserFacade";
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }
}

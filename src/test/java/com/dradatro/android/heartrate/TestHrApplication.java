/*
 * Replaces the app's Application for tests: before HrApplication's own start runs, it sets the
 * PushwooshUrl meta-data in the package info to a closed local port.
 */
package com.dradatro.android.heartrate;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.robolectric.Shadows;

/**
 * The heart-rate app's Application for the tests (robolectric.properties): HrApplication's own
 * start, with Pushwoosh's server address (its manifest meta-data PushwooshUrl) pointed at a closed
 * local port first, since the push helper the start creates sends its requests there on a thread
 * of its own, whatever the test does.
 */
public class TestHrApplication extends HrApplication {

    @Override
    public void onCreate() {
        ApplicationInfo info = Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo;
        // metaData is null when the manifest declares none, so a Bundle is created before the put.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Written before super.onCreate so that the start already reads this value.
        info.metaData.putString("PushwooshUrl", "http://127.0.0.1:9/");
        super.onCreate();
    }
}

/*
 * Records a native ad click as an event named NativeAd.Click with no extra attributes.
 */
package app.core;

import android.content.Context;

/**
 * Records ad interactions among the app's events.
 */
public final class AnalyticsUtils {

    public static void trackClick(Context context) {
        AdvertisingIdStore.track("NativeAd.Click");
    }
}

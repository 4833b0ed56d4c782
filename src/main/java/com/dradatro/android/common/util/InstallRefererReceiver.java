/*
 * Broadcast receiver for the install referrer intent that hands it on to up to two handlers. Each
 * handler sits behind its own configuration switch and its own try/catch, so a failure in the
 * first does not stop the second. The Adjust branch also parses the referrer's UTM query into
 * UtmParameters, unless tracking has been disabled in AppSession's state.
 */
package com.dradatro.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.dradatro.android.common.ProjectConfiguration;

import java.util.HashMap;

import app.core.AdjustTracker;
import app.core.AppEnvironment;
import app.core.AppState;
import app.core.AppSession;
import app.core.Logger;
import app.core.UtmParameters;

public class InstallRefererReceiver
extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ProjectConfiguration config = AppEnvironment.getInstance().configuration;
        if (config.isAppSessionTrackingEnabled()) {
            try {
                new AdjustReferrerReceiver().onReceive(context, intent);
                if (AdjustTracker.instance == null) {
                    AdjustTracker.instance = new AdjustTracker();
                }
                String referrer = intent.getStringExtra("referrer");
                if (referrer != null) {
                    if (AppSession.instance == null) {
                        AppSession.instance = new AppState();
                    }
                    // Only referrers containing "utm" are parsed. A disabled tracking flag skips
                    // the parsing, but the Adjust receiver above has still run.
                    if (!AppSession.instance.trackingDisabled.get().booleanValue() && referrer.contains("utm")) {
                        HashMap<String, String> intentExtraData = new HashMap<String, String>();
                        // Pairs are split on "&" and then on "=", so
                        // "utm_source=google&utm_medium=cpc" maps to source "google" and medium
                        // "cpc". A repeated key keeps its last value. A pair with no value, such
                        // as "utm_term" or "utm_term=", splits into one element, so indexing [1]
                        // throws. The catch below then logs it, and no UTM field is set for this
                        // broadcast.
                        String[] referrerStrings = referrer.split("&");
                        for (String pair : referrerStrings) {
                            String[] keyValue = pair.split("=");
                            intentExtraData.put(keyValue[0], keyValue[1]);
                        }
                        // Each of the five UTM fields is written every time, with "not_set" for a
                        // missing key, so values from an earlier referrer are replaced.
                        if (intentExtraData.containsKey("utm_source")) {
                            UtmParameters.userSource.set(intentExtraData.get("utm_source"));
                        } else {
                            UtmParameters.userSource.set("not_set");
                        }
                        if (intentExtraData.containsKey("utm_campaign")) {
                            UtmParameters.userCampaign.set(intentExtraData.get("utm_campaign"));
                        } else {
                            UtmParameters.userCampaign.set("not_set");
                        }
                        if (intentExtraData.containsKey("utm_medium")) {
                            UtmParameters.userMedium.set(intentExtraData.get("utm_medium"));
                        } else {
                            UtmParameters.userMedium.set("not_set");
                        }
                        if (intentExtraData.containsKey("utm_content")) {
                            UtmParameters.userContent.set(intentExtraData.get("utm_content"));
                        } else {
                            UtmParameters.userContent.set("not_set");
                        }
                        if (intentExtraData.containsKey("utm_term")) {
                            UtmParameters.userTerm.set(intentExtraData.get("utm_term"));
                        } else {
                            UtmParameters.userTerm.set("not_set");
                        }
                    }
                }
            }
            catch (Exception e) {
                // Adjust failures are logged as errors; the Google Analytics failures below are
                // logged only as warnings.
                String installTracking = "Adjust-InstallTracking exception " + e.getMessage();
                Logger.tag("InstallRefererReceiver").error(installTracking);
            }
        }
        if (config.isGoogleAnalyticsTrackingEnabled()) {
            try {
                new CampaignTrackingReceiver().onReceive(context, intent);
            }
            catch (Exception e) {
                String googleTracking = "Failed to track Google Analytics install " + e.getMessage();
                Logger.tag("InstallRefererReceiver").warn(googleTracking);
            }
        }
    }
}

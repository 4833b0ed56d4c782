/*
 * Base for interstitial ad sources: subclasses decide availability and how to show the ad, while
 * the type is always INTERSTITIAL.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import java.util.HashMap;

public abstract class InterstitialAd implements AdSpec {
    public abstract boolean isAvailable();

    public abstract void show(Context context, AdListener adListener, HashMap hashMap);

    @Override
    public final AdType getType() {
        return AdType.INTERSTITIAL;
    }
}

/*
 * Bridges native custom-template ads to JavaScript. A JS call to requestNativeCustomTemplateAds
 * stores the unit ids, builds a new DfpNativeAdProvider and starts NativeAdManager loading. The
 * manager then calls back with an ad index, and the module emits an onNativeAdLoaded or
 * onNativeAdLoadingError device event carrying the unit id at that index. The unit-id array and
 * the provider are shared state that each request replaces.
 */
package com.dradatro.android.content.react.modules;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import app.core.AdLoadError;
import app.core.DfpNativeAdProvider;
import app.core.NativeAdManager;

public class AdModule
        extends ReactContextBaseJavaModule implements NativeAdManager.NativeAdListener {

    private static final String TAG = "AdModule";
    private static final String EVENT_NATIVE_AD_LOADED = "onNativeAdLoaded";
    private static final String EVENT_NATIVE_AD_LOADING_ERROR = "onNativeAdLoadingError";

    /**
     * Indexed by the ad index the manager reports, so callback indexes must stay within the array
     * built by the latest request.
     */
    private String[] nativeAdUnitIds;
    private DfpNativeAdProvider dfpNativeAdProvider;
    private NativeAdManager<NativeCustomTemplateAd> adManager;

    public AdModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The anonymous subclass reads the field on each call instead of capturing it, so the
        // manager always sees the provider from the most recent request. Before any request it
        // gets null.
        this.adManager = new NativeAdManager<NativeCustomTemplateAd>(reactContext) {
            @Override
            protected final DfpNativeAdProvider getDfpNativeAdProvider() {
                return dfpNativeAdProvider;
            }
        };
        this.adManager.setListener(this);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void requestNativeCustomTemplateAds(String adLocation, ReadableArray adUnitIds) {
        this.nativeAdUnitIds = new String[adUnitIds.size()];
        for (int i = 0; i < adUnitIds.size(); i++) {
            this.nativeAdUnitIds[i] = adUnitIds.getString(i);
        }
        TextUtils.join(", ", this.nativeAdUnitIds);
        // The ids and the provider are both set before loadAds, so the manager's callbacks find
        // them in place.
        dfpNativeAdProvider = new DfpNativeAdProvider(nativeAdUnitIds, adLocation);
        adManager.loadAds();
    }

    @Override
    public void onAdLoaded(int indexAd) {
        NativeCustomTemplateAd ad = this.adManager.getAd(indexAd);
        // A null ad is skipped without emitting any event.
        if (ad != null) {
            notifyNativeAdLoaded(nativeAdUnitIds[indexAd], ad);
        }
    }

    @Override
    public void onAdLoadingError(AdLoadError error, int indexAd) {
        String adId = nativeAdUnitIds[indexAd];
        WritableMap event = Arguments.createMap();
        event.putString("adUnitId", adId);
        // The error event carries only the unit id; the AdLoadError itself is not passed to JS.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NATIVE_AD_LOADING_ERROR, event);
    }

    private void notifyNativeAdLoaded(String adId, NativeCustomTemplateAd ad) {
        Bundle adBundle = new Bundle();
        adBundle.putString("adUnitId", adId);
        // Text takes precedence over an image for the same asset name, and assets with neither are
        // left out of the event. Every value is sent as a string, with images given as their URI.
        for (String assetName : ad.getAvailableAssetNames()) {
            if (ad.getText(assetName) != null) {
                adBundle.putString(assetName, ad.getText(assetName).toString());
            } else if (ad.getImage(assetName) != null) {
                adBundle.putString(assetName, ad.getImage(assetName).getUri().toString());
            }
        }
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NATIVE_AD_LOADED, Arguments.fromBundle(adBundle));
    }
}

/*
 * Supplies fake native ads to JavaScript. A static block fills a shared list with three fixed
 * AdItems. requestNativeAds copies the JS ids and calls requestAd once, which picks a random item
 * on a background thread and then emits it on the main thread as an onNativeAdLoaded device event.
 * Unlike AdModule's asset bundle, the event carries fixed id, image, headline, body,
 * call-to-action and extras fields.
 */
package com.dradatro.android.content.react.modules;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

public class MockedAdModule
        extends ReactContextBaseJavaModule {

    /**
     * Uses the same module name as AdModule, so JS code addresses either one in the same way.
     */
    private static final String TAG = "AdModule";

    /**
     * Static and filled once by the class initializer, so every instance draws from the same three
     * items.
     */
    static List<AdItem> ads = new ArrayList<>();

    public MockedAdModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void requestNativeAds(ReadableArray adIds) {
        List<String> myAdIds = new ArrayList<>(adIds.size());
        for (int i = 0; i < adIds.size(); i++) {
            myAdIds.add(adIds.getString(i));
        }
        // One ad is emitted per request whatever number of ids was passed. Neither the ids nor the
        // location affect which item is chosen.
        requestAd(myAdIds, 0);
        TextUtils.join(", ", myAdIds);
    }

    final void requestAd(final List<String> requestedAdvertisementIds, final int requestedLocationId) {
        AsyncTask<Void, Void, AdItem> task = new AsyncTask<Void, Void, AdItem>() {
            @Override
            protected AdItem doInBackground(Void... params) {
                // With three items, nextInt returns 0 to 2. An empty list would make nextInt
                // throw.
                int adIndex = new Random().nextInt(ads.size());
                return ads.get(adIndex);
            }

            @Override
            protected void onPostExecute(AdItem ad) {
                notifyNativeAdLoaded(ad);
            }
        };
        // The thread pool executor lets several requests run concurrently instead of queuing on
        // AsyncTask's serial default.
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        AsyncTaskInstrumentation.executeOnExecutor(task, executor, new Void[0]);
    }

    final void notifyNativeAdLoaded(AdItem ad) {
        WritableMap event = Arguments.createMap();
        // These keys differ from AdModule's "adUnitId" payload, so JS listeners must match this
        // shape.
        event.putString("id", ad.adId);
        event.putString("imageUrl", ad.imageUrl);
        event.putString("headline", ad.headline);
        event.putString("bodyText", ad.bodyText);
        event.putString("ctaText", ad.ctaText);
        // Extras such as showCta reach JS as a nested map.
        event.putMap("extras", Arguments.fromBundle(ad.extras));
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onNativeAdLoaded", event);
    }

    /**
     * Plain holder for one fake ad. Only the id is set in the constructor; every other field is
     * assigned directly afterwards.
     */
    static final class AdItem {
        String adId;
        String imageUrl;
        String headline;
        String bodyText;
        String ctaText;
        Bundle extras;

        AdItem(String adId) {
            this.adId = adId;
        }

        @Override
        public final String toString() {
            // Leaves out ctaText and extras, so two items that differ only in those fields print
            // alike.
            return "Ad{" +
                    "id='" + adId + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", headline='" + headline + '\'' +
                    ", bodyText='" + bodyText + '\'' +
                    '}';
        }
    }

    static {
        // Defines three fixed items with ids "123", "456" and "789". Their showCta values are
        // true, false and true, giving JS both call-to-action variants.
        AdItem item1 = new AdItem("123");
        item1.imageUrl = "https://images.example/blog/vcdn133/wp-content/uploads/2016/07/12.07._How-Often-Should-You-Work-Out2.jpg";
        item1.headline = "Du willst abnehmen? So oft solltest du trainieren!";
        item1.bodyText = "Wie viele Trainingseinheiten sind optimal, um abzunehmen? Personaltrainer Tom Berger gibt dir die richtigen Tipps für deinen Abnehmerfolg.";
        item1.ctaText = "Read more";
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("showCta", true);
        item1.extras = bundle1;
        ads.add(item1);

        AdItem item2 = new AdItem("456");
        item2.imageUrl = "https://images.example/blog/vcdn133/wp-content/uploads/2016/09/18.09._Running-1.jpg";
        item2.headline = "Intervalltraining oder Dauerlauf - was bringt mehr?";
        item2.bodyText = "Intervalltraining oder Dauerlauf – was bringt mehr? So profitierst du von den unterschiedlichen Trainingsmethoden und integrierst sie sinnvoll in dein Training.";
        item2.ctaText = "Read more";
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("showCta", false);
        item2.extras = bundle2;
        ads.add(item2);

        AdItem item3 = new AdItem("789");
        item3.imageUrl = "https://images.example/blog/vcdn133/wp-content/uploads/2015/02/rsz_istock_000041676086_xxxlarge2.jpg";
        item3.headline = "Die 7 Phasen des Marathons - bist du bereit?";
        item3.bodyText = "Du möchtest eine lange Strecke laufen, aber bist skeptisch, ob du das Zeug dazu hast? Bereite dich nicht nur körperlich, sondern auch mental auf diese 7 Phasen des Marathons vor.";
        item3.ctaText = "Weiterlesen";
        Bundle bundle3 = new Bundle();
        bundle3.putBoolean("showCta", true);
        item3.extras = bundle3;
        ads.add(item3);
    }
}

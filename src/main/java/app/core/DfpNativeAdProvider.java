/*
 * Holds a fixed list of ad unit ids and one location value. loadAds builds one AdLoader per id,
 * each tied to that id's index, and reports every outcome to the NativeAdManager under that index.
 * The outcome is a loaded ad, a network failure or ad classes that could not be linked.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * Loads DFP native ads of the app's custom template, one request per ad unit, targeted at the
 * place in the app they are shown (the "location" key).
 */
public class DfpNativeAdProvider {

    /** The ad network's id of the app's native ad template (a placeholder, like the network code). */
    private static final String CUSTOM_TEMPLATE_ID = "NATIVE_TEMPLATE_ID";

    private final String[] adUnitIds;
    private final String adLocation;

    public DfpNativeAdProvider(String[] adUnitIds, String adLocation) {
        this.adUnitIds = adUnitIds;
        this.adLocation = adLocation;
    }

    final void loadAds(Context context, final NativeAdManager<?> manager) {
        for (int i = 0; i < adUnitIds.length; i++) {
            // A final copy of the loop index for the listeners below; it names the ad unit in the
            // manager's callbacks, so results that arrive in any order still reach the right slot.
            final int indexAd = i;
            try {
                // The third argument of forCustomTemplateAd, null here, is the custom click
                // listener, so none is installed; a LinkageError for one unit is reported and the
                // loop carries on with the next.
                AdLoader adLoader = new AdLoader.Builder(context, adUnitIds[i])
                        .forCustomTemplateAd(CUSTOM_TEMPLATE_ID, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                            @Override
                            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                                manager.adLoaded(indexAd, ad);
                            }
                        }, null)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                manager.adLoadingFailed(AdLoadError.fromErrorCode(errorCode), indexAd);
                            }
                        })
                        .build();
                // Every request carries the same location targeting; an empty adUnitIds array
                // makes no request and no manager call at all.
                adLoader.loadAd(new PublisherAdRequest.Builder().addCustomTargeting("location", adLocation).build());
            } catch (LinkageError e) {
                // The ad library's classes could not be loaded (it needs the Google Play services
                // of its own release): the ad fails like a request the library could not make.
                manager.adLoadingFailed(AdLoadError.INTERNAL_ERROR, indexAd);
            }
        }
    }
}

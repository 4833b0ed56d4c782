/*
 * Each show call creates a new PublisherAdView, adds it to the container at once and requests one
 * ad. When loading fails, whether through the listener or through a LinkageError, the view is
 * removed again, so the container never keeps an empty banner.
 */
package app.core;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * A DFP banner: a smart banner added to the container, removed again when no ad loads.
 */
public class DfpBannerAd extends BannerAdBase {

    @Override
    public void show(final ViewGroup container, String adUnitId) {
        final PublisherAdView adView = new PublisherAdView(container.getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.removeView(adView);
            }
        });
        // Added before loadAd so the request runs for a view already in the layout; both failure
        // paths undo this add.
        container.addView(adView);
        try {
            adView.loadAd(new PublisherAdRequest.Builder().build());
        } catch (LinkageError e) {
            // The ad library's classes could not be loaded (it needs the Google Play services of
            // its own release): no ad loads.
            container.removeView(adView);
        }
    }
}

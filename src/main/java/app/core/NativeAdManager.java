/*
 * Subclasses supply the provider. loadAds passes this manager to it, and the provider reports back
 * per ad unit through adLoaded and adLoadingFailed. Loaded ads are stored for getAd, and the
 * optional listener is told of each result.
 */
package app.core;

import android.content.Context;
import android.util.SparseArray;

/**
 * Loads the native ads of the provider it is given, one per ad unit, keeps each by its index in
 * the provider's ad units and tells the listener of each ad and each failure.
 */
public abstract class NativeAdManager<T> {

    public interface NativeAdListener {

        void onAdLoaded(int indexAd);

        void onAdLoadingError(AdLoadError error, int indexAd);
    }

    private final Context context;
    /**
     * Keyed by ad-unit index; sparse because ads may arrive in any order and failures leave gaps.
     */
    private final SparseArray<T> ads = new SparseArray<>();
    private NativeAdListener listener;

    public NativeAdManager(Context context) {
        this.context = context;
    }

    protected abstract DfpNativeAdProvider getDfpNativeAdProvider();

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        // After clearing, getAd returns null for each index until its ad arrives again.
        ads.clear();
        getDfpNativeAdProvider().loadAds(context, this);
    }

    public T getAd(int indexAd) {
        return ads.get(indexAd);
    }

    @SuppressWarnings("unchecked")
    final void adLoaded(int indexAd, Object ad) {
        // Unchecked cast: the provider must hand objects of T, or the error surfaces where getAd's
        // result is used. The ad is stored even without a listener.
        ads.put(indexAd, (T) ad);
        if (listener != null) {
            listener.onAdLoaded(indexAd);
        }
    }

    final void adLoadingFailed(AdLoadError error, int indexAd) {
        if (listener != null) {
            listener.onAdLoadingError(error, indexAd);
        }
    }
}

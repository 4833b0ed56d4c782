/*
 * Each constant ties a network and an ad kind to an adapter class. At construction it also stores
 * that class's fully qualified name from getName, so the class argument must not be null.
 */
package app.core;

/**
 * The ad adapters the app has: network, kind and the adapter class (or its name, for an adapter
 * loaded by name). AdProviderRegistry keeps those whose class is of the kind's base class.
 */
public enum AdProvider {
    DFP_BANNER(AdNetwork.DFP, AdType.BANNER, DfpBannerAd.class);

    public final AdNetwork network;
    public final AdType adType;
    public final Class<? extends AdSpec> adapterClass;
    public final String className;

    AdProvider(AdNetwork network, AdType adType, Class<? extends AdSpec> adapterClass) {
        this.network = network;
        this.adType = adType;
        this.adapterClass = adapterClass;
        this.className = adapterClass.getName();
    }
}

/*
 * Keeps a registry of ad adapters and creates adapter instances by network name and ad type. A
 * static block runs once at class load and keeps a provider only if its adapter class is a subtype
 * of the base class for its ad type. That class is taken directly or loaded by name, and only
 * BANNER, INTERSTITIAL and NATIVE have base classes. getProviderNames lists the networks kept for
 * a type as a comma-joined string and memoizes it per type. createProvider maps a name to a
 * network and reflectively instantiates the first matching adapter.
 */
package app.core;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdProviderRegistry {

    /** ♐︎ 所有支持的 AD provider **/
    private static final Set<AdProvider> supportedProviders = new HashSet<AdProvider>();

    /** ♐︎ 根据 AdType 查询 providerStr **/
    private static final Map<AdType, String> nameCache = new ConcurrentHashMap<AdType, String>();

    static {
        // 验证实现是否符合规范
        for (AdProvider provider : AdProvider.values()) {
            Class<?> baseClass = null;
            // Any other ad type leaves baseClass null, so the provider is never registered.
            switch (provider.adType) {
                case BANNER:
                    baseClass = BannerAdBase.class;
                    break;
                case INTERSTITIAL:
                    baseClass = InterstitialAd.class;
                    break;
                case NATIVE:
                    baseClass = NativeAdBase.class;
                    break;
            }
            if (baseClass != null) {
                Class<?> clazz = provider.adapterClass;
                if (clazz == null) {
                    // A provider whose class cannot be loaded is left out of the supported set
                    // instead of failing class initialization.
                    try {clazz = Class.forName(provider.className);} catch (ClassNotFoundException ignore) {}
                }
                if (clazz != null && baseClass.isAssignableFrom(clazz)) {
                    supportedProviders.add(provider);
                }
            }

        }
    }

    private static AdSpec findProvider(AdNetwork provider, AdType adType) {
        AdSpec adapter = null;
        try {
            // 匹配
            AdProvider _provider = null;
            // The first provider matching both network and type wins; HashSet iteration order
            // decides which one if several match.
            for (AdProvider p : supportedProviders) {
                if (p.network == provider && p.adType == adType) {
                    _provider = p;
                    break;
                }
            }

            // With no match, _provider stays null and the method returns null.
            if (_provider != null && supportedProviders.contains(_provider)) {
                Class<?> clazz = _provider.adapterClass;
                if (clazz == null) {
                    clazz = Class.forName(_provider.className);
                }
                // newInstance needs an accessible no-argument constructor; any reflection or cast
                // failure is caught below, printed, and yields null.
                adapter = (AdSpec) clazz.newInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    /** ♐ 获取所有**支持**的providers **/
    public static String getProviderNames(AdType adType) {
        String providers;
        // Each type's string is built on first call and never replaced, which holds because
        // supportedProviders is filled only in the static block. A type with no providers caches
        // an empty string, and network order within the string is unspecified.
        if (nameCache.containsKey(adType)) {
            providers = nameCache.get(adType);
        } else {
            HashSet<String> providerStrs = new HashSet<>();
            for (AdProvider p : supportedProviders) {
                if (p.adType == adType) {
                    providerStrs.add(p.network.toString());
                }
            }
            providers = TextUtils.join(",", providerStrs);
            nameCache.put(adType, providers);
        }
        return providers;
    }

    /** ♐ 根据名称创建 AD 适配器实例 **/
    public static AdSpec createProvider(String providerStr, AdType adType) {
        // Returns null when no supported provider matches the resulting network together with
        // adType.
        return findProvider(AdNetwork.fromString(providerStr), adType);
    }

}

/*
 * Fixes the ad type to NATIVE for every subclass; getType is final.
 */
package app.core;

/**
 * Base for native ads, whose assets the app lays out itself.
 */
public abstract class NativeAdBase implements AdSpec {

    @Override
    public final AdType getType() {
        return AdType.NATIVE;
    }
}

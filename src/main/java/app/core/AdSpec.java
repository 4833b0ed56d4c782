/*
 * Common type of the ad adapters; each one reports the ad kind it serves.
 */
package app.core;

/**
 * An ad adapter of one network, as AdProviderRegistry creates it.
 */
public interface AdSpec {

    AdType getType();
}

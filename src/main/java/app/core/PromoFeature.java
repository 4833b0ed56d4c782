/*
 * Holds an enabled flag and a validUntil value, boxed from the constructor's primitive arguments.
 */
package app.core;

public final class PromoFeature {
    public Boolean enabled;
    public Long validUntil;

    public PromoFeature(boolean enabled, long validUntil) {
        this.enabled = enabled;
        this.validUntil = validUntil;
    }
}

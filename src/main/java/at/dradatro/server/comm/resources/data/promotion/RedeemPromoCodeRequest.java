/*
 * Write-only promo code redemption: the code plus the device's language, udid and screen size,
 * each a String set through its own setter.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * Redeems a promo code for this device.
 */
public class RedeemPromoCodeRequest {
    private String code;
    private String language;
    private String udid;
    private String screenSize;

    public void setCode(String code) {
        this.code = code;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }
}

/*
 * Top of the purchase tree sent in PurchaseGoldRequest: it names the user, the app key and the app
 * version, and holds the GoldOffer and GoldPayment built beforehand.
 */
package at.dradatro.server.comm.resources.data.gold;

/**
 * A purchase of the user in an app.
 */
public class GoldPurchase {
    /**
     * A String here, unlike the Long user id in LoginUserResponse.
     */
    private String userId;
    private String appKey;
    private String appVersion;
    private GoldOffer offer;
    private GoldPayment payment;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOffer(GoldOffer offer) {
        this.offer = offer;
    }

    public void setPayment(GoldPayment payment) {
        this.payment = payment;
    }
}

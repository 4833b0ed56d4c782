// Stands in for the store's in-app billing service (the purchases the store holds for this app),
// which cannot be had here. It answers unpaid: it holds no purchase, no token and no price until
// a test records one with recordPurchase; what the app stores about a purchase (its verification)
// is kept beside it in the same preferences.
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class BillingHelper {
    public static BillingHelper instance;

    public final SharedPreferences preferences;

    public BillingHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("iap", Context.MODE_PRIVATE);
    }

    /** Records a purchase the store would hold; only a test calls this. */
    public void recordPurchase(String sku, String purchaseToken, String purchaseData, long priceMicros, String price,
                               String userId, long purchasedAt, int timezoneOffset) {
        preferences.edit()
                .putString("iap.token." + sku, purchaseToken)
                .putString("iap.data." + sku, purchaseData)
                .putLong("iap.price.micros." + sku, priceMicros)
                .putString("iap.price." + sku, price)
                .putString("iap.user." + sku, userId)
                .putLong("iap.purchased.at." + sku, purchasedAt)
                .putInt("iap.purchased.at.timezone.offset." + sku, timezoneOffset)
                .commit();
    }

    public String getPurchaseToken(String sku) {
        return preferences.getString("iap.token." + sku, null);
    }

    public String getPurchaseData(String sku) {
        return preferences.getString("iap.data." + sku, null);
    }

    public long getPriceMicros(String sku) {
        return preferences.getLong("iap.price.micros." + sku, 0L);
    }

    public String getPrice(String sku) {
        return preferences.getString("iap.price." + sku, null);
    }

    public String getUserId(String sku) {
        return preferences.getString("iap.user." + sku, null);
    }

    public boolean isVerificationDone(String sku) {
        return preferences.getBoolean("iap.verification.done." + sku, false);
    }

    public void setVerificationResult(String sku, boolean verified, long verifiedAt) {
        preferences.edit()
                .putBoolean("iap.verification.done." + sku, true)
                .putBoolean("iap.verified." + sku, verified)
                .putLong("iap.verified.at." + sku, verifiedAt)
                .commit();
    }
}

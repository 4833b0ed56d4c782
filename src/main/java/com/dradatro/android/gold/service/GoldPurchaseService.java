/*
 * Verifies in-app Gold purchases with the server from a background IntentService. Each intent
 * walks the SKUs from BenefitCatalogProvider and reads each SKU's stored token, data, price and
 * owner from BillingHelper. It sends one PurchaseGoldRequest2 for the first SKU that is unverified
 * and belongs to the logged-in user, then returns. The server callback passes the status to
 * handleVerificationResult. That method records the result, updates GoldUserState and conversion
 * tracking on success, and posts a sticky GoldPurchaseVerificationDoneEvent. The static verifying
 * flag is shared by all instances and stays set from the start of a run until the callback, or
 * until the loop ends when nothing is sent.
 */
package com.dradatro.android.gold.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.dradatro.android.gold.events.GoldPurchaseVerificationDoneEvent;
import com.dradatro.android.gold.events.GoldPurchasedEvent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.core.AppState;
import app.core.AppSession;
import app.core.BenefitCatalogProvider;
import app.core.BillingHelper;
import app.core.ByteEncoder;
import app.core.GoldConversionTracker;
import app.core.GoldTracking;
import app.core.GoldUserState;
import app.core.Logger;
import app.core.PurchaseGoldRequest2;
import app.core.PurchasedGoldStore;
import app.core.RequestCallback;
import app.core.ServerApi;
import app.core.UserHelper;
import app.core.UserSession;
import app.core.UtmParameters;

import org.greenrobot.eventbus.EventBus;

public class GoldPurchaseService extends IntentService {
    protected static final String TAG = GoldPurchaseService.class.getName();
    /**
     * Set while a run or its server request is in flight, and onHandleIntent ignores intents that
     * arrive in that time. It is volatile because it is written both on the worker thread and in
     * the request callback, and is read through isVerifying.
     */
    static volatile boolean verifying = false;
    /**
     * Whole minutes from the stored tracking start time to a successful verification, or 0 when no
     * start time was set. It is written only in handleVerificationResult.
     */
    public int minutesSincePurchase;

    public GoldPurchaseService() {
        super(TAG);
    }

    /**
     * Returns the price as a float and prefers priceMicros when it is positive, so 4990000 gives
     * 4.99. Otherwise it parses the display string token by token and returns the first positive
     * number found, or else the last value parsed (0 if nothing parsed).
     */
    private static float parsePrice(long priceMicros, String price) {
        if (priceMicros > 0) {
            return (float) (((double) priceMicros) / 1000000.0d);
        }
        float parsed = 0.0f;
        if (price != null) {
            try {
                if (price.length() > 0) {
                    // Splitting on whitespace separates currency symbols from the amount, so
                    // "1.234,56 €" becomes "1.234,56" and "€".
                    String[] tokens = price.split("\\s+");
                    // US symbols make the '.' written into numberString below read as the decimal
                    // point, whatever the device locale is.
                    DecimalFormat nf = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
                    for (String token : tokens) {
                        token = token.trim();
                        boolean fractional = false;
                        int lastDigit = lastDigitIndex(token);
                        int dotIndex = token.lastIndexOf('.');
                        int commaIndex = token.lastIndexOf(',');
                        int middleDotIndex = token.lastIndexOf('·');
                        int junkPreviousIndex = token.lastIndexOf('’');
                        // Only the rightmost of these four characters can become the decimal
                        // point, and every other separator is dropped as grouping.
                        int separatorIndex = Math.max(Math.max(Math.max(dotIndex, commaIndex), middleDotIndex), junkPreviousIndex);
                        // a separator two places before the last digit marks the decimal fraction
                        if (separatorIndex + 2 == lastDigit) {
                            fractional = true;
                        }
                        // Traced for "1.234,56": lastDigit is 7 and the comma at 5 is the
                        // separator, so the token is fractional. The loop drops the dot, writes
                        // '.' at index 5 and builds "1234.56". For "1,000" the comma is not two
                        // places before the last digit, so the result is "1000".
                        StringBuilder numberString = new StringBuilder();
                        // Characters after the last digit, such as a trailing symbol, are never
                        // read.
                        for (int i = 0; i <= lastDigit; i++) {
                            if (i == separatorIndex && fractional) {
                                numberString.append('.');
                            } else if (Character.isDigit(token.charAt(i))) {
                                numberString.append(token.charAt(i));
                            }
                        }
                        // A token with no digits builds an empty string, which DecimalFormat
                        // rejects. The exception is swallowed and the next token is tried.
                        try {
                            parsed = nf.parse(numberString.toString()).floatValue();
                            if (parsed > 0.0f) {
                                return parsed;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e2) {
                Logger.forTag(TAG).warn("parsePrice Failed to parse price", e2);
            }
        }
        return parsed;
    }

    /**
     * Index of the rightmost digit in token, or -1 when it has no digit.
     */
    private static int lastDigitIndex(String token) {
        for (int i = token.length() - 1; i >= 0; i--) {
            if (Character.isDigit(token.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isVerifying() {
        return verifying;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents one at a time on its worker thread, but the request below
        // finishes later. This check is what stops a second run while a response is still pending.
        if (!verifying) {
            Logger.forTag("Gold").debug("onHandleIntent");
            verifying = true;
            if (!UserSession.getInstance().isLoggedIn()) {
                Logger.forTag("Gold").debug("verifyPurchases user is not logged in");
            } else {
                // BillingHelper is a lazily created shared instance, and the same null-then-create
                // pattern guards each shared instance used in this class.
                if (BillingHelper.instance == null) {
                    BillingHelper.instance = new BillingHelper(this);
                }
                BillingHelper billingHelper = BillingHelper.instance;
                BenefitCatalogProvider.init(this);
                for (final String sku : BenefitCatalogProvider.getSkus()) {
                    Logger.forTag("Gold").debug("checking sku " + sku);
                    String purchaseToken = billingHelper.getPurchaseToken(sku);
                    String data = billingHelper.getPurchaseData(sku);
                    float price = parsePrice(billingHelper.getPriceMicros(sku), billingHelper.getPrice(sku));
                    String registeredUser = billingHelper.getUserId(sku);
                    String currentUser = UserSession.getInstance().userId.get().toString();
                    // A SKU is skipped when it has no purchase token, was already settled, has
                    // empty purchase data, or was bought under a user id other than the one now
                    // logged in.
                    if (sku == null || purchaseToken == null || billingHelper.isVerificationDone(sku) || TextUtils.isEmpty(data) || !registeredUser.equals(currentUser)) {
                        Logger.forTag("Gold").debug("not verifying sku " + sku);
                    } else {
                        Logger.forTag("Gold").debug("verifying sku " + sku);
                        long purchaseTime = sku == null ? -1L : billingHelper.preferences.getLong("iap.purchased.at." + sku, -1L);
                        int timezoneOffset = sku == null ? 0 : billingHelper.preferences.getInt("iap.purchased.at.timezone.offset." + sku, 0);
                        // Posted sticky so a subscriber that registers later still sees that a
                        // verification is underway; handleVerificationResult removes it.
                        EventBus.getDefault().postSticky(new GoldPurchasedEvent());
                        String encodedReceipt = getEncodedReceipt(purchaseToken);
                        String userIdString = UserSession.getInstance().userId.get().toString();
                        String appVersion = getAppVersion();
                        // The period is chosen by SKU substring: gold_1year and gold_1month map to
                        // their constants, and any other SKU sends 0.
                        long period = sku.contains("gold_1year") ? 31104000L : sku.contains("gold_1month") ? 2592000L : 0L;
                        String packageName = getPackageName();
                        PurchaseGoldRequest2 purchaseGoldRequest = new PurchaseGoldRequest2(userIdString, period, sku, data, price, encodedReceipt, purchaseTime, timezoneOffset, packageName, appVersion);
                        Logger.forTag("Gold").debug("verifyPurchase sending request");
                        // The callback is where verifying is cleared, so the flag covers the whole
                        // network round trip and not just this method.
                        ServerApi.purchaseGold(purchaseGoldRequest, new RequestCallback() {
                            @Override
                            public final void onSuccess(int statusCode, Object response) {
                                Logger.forTag("Gold").debug("verifyPurchase success");
                                handleVerificationResult(sku, statusCode);
                                verifying = false;
                            }

                            @Override
                            public final void onError(int statusCode, Exception exception, String message) {
                                Logger.forTag("Gold").debug("verifyPurchase error");
                                handleVerificationResult(sku, statusCode);
                                verifying = false;
                            }
                        });
                        // Only one SKU is sent per intent. Any other eligible SKU waits for a
                        // later intent, after this request's response clears the flag.
                        return;
                    }
                }
            }
            // Reached when the user is logged out or no SKU qualified, in which case no callback
            // will clear the flag.
            verifying = false;
        }
    }

    /**
     * Settles one SKU from the server status. Only 200 counts as a purchase. 500, 504 and -500
     * count as temporary and leave the SKU's stored result untouched, so a later run sends it
     * again. Every other status, such as 403, is stored as a finished verification with purchaseOk
     * false. The done event is posted in all cases.
     */
    private void handleVerificationResult(String sku, int statusCode) {
        Logger.forTag("Gold").debug("handleVerificationResult, status: " + statusCode);
        EventBus.getDefault().removeStickyEvent(GoldPurchasedEvent.class);
        boolean purchaseOk = statusCode == 200;
        boolean retry = statusCode == 500 || statusCode == 504 || statusCode == -500;
        boolean verificationDone = !retry;
        Logger.forTag("Gold").debug("handleVerificationResult purchaseOk: " + purchaseOk + ", retry: " + retry + ", verificationDone: " + verificationDone);
        if (verificationDone) {
            if (BillingHelper.instance == null) {
                BillingHelper.instance = new BillingHelper(this);
            }
            // Stores the outcome, stamped with the current time, on the shared BillingHelper.
            BillingHelper.instance.setVerificationResult(sku, purchaseOk, System.currentTimeMillis());
            if (AppSession.preferences == null) {
                AppSession.preferences = new AppState();
            }
            AppSession.preferences.goldVerificationPending.set(Boolean.valueOf(false));
            if (purchaseOk) {
                if (GoldUserState.instance == null) {
                    GoldUserState.instance = new GoldUserState();
                }
                GoldUserState instance = GoldUserState.instance;
                if (GoldUserState.instance == null) {
                    GoldUserState.instance = new GoldUserState();
                }
                // This is read before setGoldUser(true) below, so a user who was not Gold before
                // gets isNewGoldUser true. Reversing the order would always store false.
                boolean isNewGoldUser = !GoldUserState.instance.isGoldUser.get().booleanValue();
                instance.isNewGoldUser.set(Boolean.valueOf(isNewGoldUser));
                if (GoldUserState.instance == null) {
                    GoldUserState.instance = new GoldUserState();
                }
                GoldUserState.instance.setGoldUser(true);
                // Tracking runs inside its own try, so a failure there is only logged and the user
                // data refresh below still runs.
                try {
                    GoldConversionTracker conversionTracker = GoldConversionTracker.getInstance();
                    if (GoldUserState.instance == null) {
                        GoldUserState.instance = new GoldUserState();
                    }
                    GoldUserState userState = GoldUserState.instance;
                    if (userState.purchasedGoldStore == null) {
                        userState.purchasedGoldStore = new PurchasedGoldStore();
                    }
                    PurchasedGoldStore purchasedGoldStore = userState.purchasedGoldStore;
                    String premiumTrigger = purchasedGoldStore.premiumTrigger.get();
                    String priceCurrencyCode = purchasedGoldStore.currency.get();
                    // Converts the stored micros to currency units, so 12990000 becomes 12.99.
                    double priceDouble = Double.valueOf(purchasedGoldStore.priceMicros.get().longValue() / 1E06);
                    String purchasedSku = purchasedGoldStore.sku.get();
                    String orderId = purchasedGoldStore.orderId.get();
                    UtmParameters.premiumTrigger.set(premiumTrigger);
                    conversionTracker.trackPurchase(this, priceCurrencyCode, priceDouble, purchasedSku, orderId);
                    // The event name is the stored name and index joined by a dot, so name N with
                    // index 2 gives "N.2".
                    conversionTracker.trackEvent(this, purchasedGoldStore.eventName.get() + "." + purchasedGoldStore.eventIndex.get().intValue(), purchasedGoldStore.eventLabel.get());
                    if (AppSession.instance == null) {
                        AppSession.instance = new AppState();
                    }
                    // Conversion and elapsed-time tracking run only when tracking is not disabled
                    // in the app state.
                    if (!AppSession.instance.trackingDisabled.get().booleanValue()) {
                        conversionTracker.trackConversion(this, premiumTrigger);
                        if (GoldUserState.instance == null) {
                            GoldUserState.instance = new GoldUserState();
                        }
                        GoldUserState trackingState = GoldUserState.instance;
                        if (trackingState.tracking == null) {
                            trackingState.tracking = new GoldTracking();
                        }
                        if (trackingState.tracking.startedAt.get().longValue() > 0L) {
                            long date = System.currentTimeMillis();
                            if (GoldUserState.instance == null) {
                                GoldUserState.instance = new GoldUserState();
                            }
                            GoldUserState elapsedState = GoldUserState.instance;
                            if (elapsedState.tracking == null) {
                                elapsedState.tracking = new GoldTracking();
                            }
                            // Integer division by 60000 truncates to whole minutes, so 150000 ms
                            // since the start gives 2.
                            minutesSincePurchase = (int) ((date - elapsedState.tracking.startedAt.get().longValue()) / 60000);
                            if (GoldUserState.instance == null) {
                                GoldUserState.instance = new GoldUserState();
                            }
                            GoldUserState resetState = GoldUserState.instance;
                            if (resetState.tracking == null) {
                                resetState.tracking = new GoldTracking();
                            }
                            // The start time goes back to its default after use, so a later
                            // purchase does not measure from it again.
                            resetState.tracking.startedAt.setQuietly(resetState.tracking.startedAt.defaultValue);
                        } else {
                            minutesSincePurchase = 0;
                        }
                    }
                    Logger.forTag("Gold").debug("trackPurchase successful!");
                } catch (Exception e) {
                    Logger.forTag("Gold").debug("trackPurchase failed!", e);
                }
                // Refreshes the user data only after a confirmed purchase.
                new UserHelper().fetchUserData(this, null);
            }
        }
        // Posted for every status, including the retry ones, so listeners always learn that this
        // attempt ended and can read its status code.
        EventBus.getDefault().postSticky(new GoldPurchaseVerificationDoneEvent(statusCode));
    }

    /**
     * Encodes the UTF-8 bytes of the token with ByteEncoder. Returns an empty string for an empty
     * token or if the charset is not supported.
     */
    private static String getEncodedReceipt(String purchaseToken) {
        String encodedReceipt = "";
        try {
            byte[] bytes = purchaseToken.getBytes("UTF-8");
            if (!(bytes == null || bytes.length == 0)) {
                encodedReceipt = ByteEncoder.encode(bytes, bytes.length);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.forTag(TAG).error("getEncodedReceipt, Failed to encode purchaseToken", e);
        }
        return encodedReceipt;
    }

    /**
     * Returns the installed versionName cut at the first '@', so "4.2.0@build" gives "4.2.0".
     * Returns an empty string if the package lookup throws.
     */
    private String getAppVersion() {
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        if (appVersion.contains("@")) {
            return appVersion.substring(0, appVersion.indexOf("@"));
        }
        return appVersion;
    }
}

// Stands in for the web API's gold purchase and promotion endpoints, which cannot be had; mounted
// on the web API replacement ApiServer, which checks the request's signature.
// Purchases (ServerApi.purchaseGold): the session's user (else 401) buys a sku for themself, user
// on purchase and product both theirs, with a store receipt (the Base64 of the purchase token); it
// is accepted once per receipt (200): the receipt is that user's from then on and the user's
// profile (users/me) carries an active paid gold subscription. A malformed one gets 400, a receipt
// already used by another user 409. The store that would confirm a receipt can't be had: this
// server knows no receipt of its own, every receipt is refused (403) unless a test registered its
// purchase token with registerStorePurchase. Promo codes (ServerApi.redeemPromoCode): this server knows no
// code of its own: every code is unknown (statusCode 1) unless a test registered it with
// registerCode; a registered code is redeemed once per device (statusCode 2 after that) and only
// before its expiry (statusCode 3 after it).
package com.dradatro.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoldEndpoints {

    public static final String PURCHASES_PATH = "/payment/v1/purchases.json";
    public static final String REDEEM_CODE_PATH = "/promotion/redeemCode";

    /** The purchase tokens the store would confirm: only a test's own call adds one. */
    private final Set<String> storeTokens = new HashSet<>();
    /** Receipt -> the user it made gold. */
    private final Map<String, String> receipts = new HashMap<>();
    /** Code -> its features and expiry, as the answer carries them. */
    private final Map<String, JsonObject> codes = new HashMap<>();
    /** Code -> the devices that redeemed it. */
    private final Map<String, Set<String>> redeemedBy = new HashMap<>();

    /** Makes code redeemable: it unlocks features (e.g. {"noAds":true}) until validTo (ms, -1 never ends). */
    public synchronized void registerCode(String code, JsonObject features, long validTo) {
        JsonObject answer = new JsonObject();
        answer.add("features", features);
        answer.addProperty("validTo", validTo);
        codes.put(code, answer);
    }

    /** Makes the store confirm the purchase with this token (its receipt is the token's Base64). */
    public synchronized void registerStorePurchase(String purchaseToken) {
        storeTokens.add(purchaseToken);
    }

    public void mount(ApiServer server) {
        server.on("POST", PURCHASES_PATH, call -> purchase(call.user(), new String(call.body, StandardCharsets.UTF_8)));
        server.on("POST", REDEEM_CODE_PATH, call -> redeem(new String(call.body, StandardCharsets.UTF_8)));
    }

    private synchronized JsonObject purchase(ApiServer.User user, String body) throws ApiServer.Refusal {
        String userId = String.valueOf(user.id);
        String receipt;
        try {
            JsonObject purchase = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("purchase");
            JsonObject offer = purchase.getAsJsonObject("offer");
            String sku = offer.getAsJsonObject("price").get("sku").getAsString();
            receipt = purchase.getAsJsonObject("payment").get("receipt").getAsString();
            if (sku.isEmpty() || !userId.equals(purchase.get("userId").getAsString())
                    || !userId.equals(offer.getAsJsonObject("product").get("userId").getAsString())
                    || Base64.getDecoder().decode(receipt).length == 0) {
                throw new ApiServer.Refusal(400, "malformed purchase");
            }
        } catch (RuntimeException e) {
            throw new ApiServer.Refusal(400, "malformed purchase");
        }
        if (!storeTokens.contains(new String(Base64.getDecoder().decode(receipt), StandardCharsets.UTF_8))) {
            throw new ApiServer.Refusal(403, "receipt not confirmed by the store");
        }
        String owner = receipts.get(receipt);
        if (owner != null && !owner.equals(userId)) {
            throw new ApiServer.Refusal(409, "receipt belongs to another user");
        }
        receipts.put(receipt, userId);
        JsonObject gold = new JsonObject();
        gold.addProperty("planName", "gold");
        gold.addProperty("status", "paid");
        gold.addProperty("active", true);
        gold.addProperty("paidContractSince", System.currentTimeMillis());
        JsonArray subscriptions = new JsonArray();
        subscriptions.add(gold);
        user.userData.add("subscriptions", subscriptions);
        return new JsonObject();
    }

    private synchronized JsonObject redeem(String body) {
        JsonObject answer = new JsonObject();
        String code;
        String device;
        try {
            JsonObject request = new JsonParser().parse(body).getAsJsonObject();
            code = request.get("code").getAsString();
            JsonElement udid = request.get("udid");
            device = udid == null || udid.isJsonNull() ? "" : udid.getAsString();
        } catch (RuntimeException e) {
            answer.addProperty("statusCode", 3);
            return answer;
        }
        JsonObject registered = codes.get(code);
        if (registered == null) {
            answer.addProperty("statusCode", 1);
            return answer;
        }
        long validTo = registered.get("validTo").getAsLong();
        if (validTo != -1 && validTo <= System.currentTimeMillis()) {
            answer.addProperty("statusCode", 3);
            return answer;
        }
        Set<String> devices = redeemedBy.get(code);
        if (devices == null) {
            devices = new HashSet<>();
            redeemedBy.put(code, devices);
        }
        if (!devices.add(device)) {
            answer.addProperty("statusCode", 2);
            return answer;
        }
        return registered;
    }
}

// Stands in for the web API's gold purchase and promotion endpoints, which cannot be had.
// Purchases (ServerApi.purchaseGold): a signed request (X-Auth-Token the SHA-1 of
// "--appKey--appSecret--X-Date--", else 401) whose purchase names a sku, one user on product and
// purchase, and a store receipt (the Base64 of the purchase token) is accepted once per receipt
// (200): it is that user's purchase from then on; a malformed one gets 400, a receipt already used by another
// user 409. Promo codes (ServerApi.redeemPromoCode): this server knows no code of its own: every
// code is unknown (statusCode 1) unless a test registered it with registerCode; a registered code
// is redeemed once per device (statusCode 2 after that) and only before its expiry (statusCode 3
// after it). mount() adds both to an HttpServer on this machine.
package com.dradatro.apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoldEndpoints {

    public static final String PURCHASES_PATH = "/payment/v1/purchases.json";
    public static final String REDEEM_CODE_PATH = "/promotion/redeemCode";

    private final String appKey;
    private final String appSecret;
    /** Receipt -> the user it made gold. */
    private final Map<String, String> receipts = new HashMap<>();
    /** Code -> its features and expiry, as the answer carries them. */
    private final Map<String, JsonObject> codes = new HashMap<>();
    /** Code -> the devices that redeemed it. */
    private final Map<String, Set<String>> redeemedBy = new HashMap<>();

    public GoldEndpoints(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** Makes code redeemable: it unlocks features (e.g. {"noAds":true}) until validTo (ms, -1 never ends). */
    public synchronized void registerCode(String code, JsonObject features, long validTo) {
        JsonObject answer = new JsonObject();
        answer.add("features", features);
        answer.addProperty("validTo", validTo);
        codes.put(code, answer);
    }

    public void mount(HttpServer server) {
        server.createContext(PURCHASES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!signed(exchange)) {
                    send(exchange, 401, "{\"error\":\"not signed\"}");
                    return;
                }
                int status = purchase(read(exchange));
                send(exchange, status, "{}");
            }
        });
        server.createContext(REDEEM_CODE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!signed(exchange)) {
                    send(exchange, 401, "{\"error\":\"not signed\"}");
                    return;
                }
                send(exchange, 200, redeem(read(exchange)).toString());
            }
        });
    }

    private synchronized int purchase(String body) {
        try {
            JsonObject purchase = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("purchase");
            String userId = purchase.get("userId").getAsString();
            JsonObject offer = purchase.getAsJsonObject("offer");
            String sku = offer.getAsJsonObject("price").get("sku").getAsString();
            String productUser = offer.getAsJsonObject("product").get("userId").getAsString();
            String receipt = purchase.getAsJsonObject("payment").get("receipt").getAsString();
            if (sku.isEmpty() || !userId.equals(productUser) || Base64.getDecoder().decode(receipt).length == 0) {
                return 400;
            }
            String owner = receipts.get(receipt);
            if (owner != null && !owner.equals(userId)) {
                return 409;
            }
            receipts.put(receipt, userId);
            return 200;
        } catch (RuntimeException e) {
            return 400;
        }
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

    private boolean signed(HttpExchange exchange) {
        String date = exchange.getRequestHeaders().getFirst("X-Date");
        return appKey.equals(exchange.getRequestHeaders().getFirst("X-App-Key")) && date != null
                && hex(("--" + appKey + "--" + appSecret + "--" + date + "--").getBytes(StandardCharsets.UTF_8))
                .equals(exchange.getRequestHeaders().getFirst("X-Auth-Token"));
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

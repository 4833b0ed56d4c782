// Stands in for the web API's social media endpoints (its sharing service, which cannot be had):
// POST /socialMedia/v2/<kind> takes {"postKey", "parameters"} (SharingRequest), keeps a share
// record for it and answers with the post texts (CombinedSocialMediaPostResponse: the general
// message and one text per network, each with the record's address); GET /shares/<id> gives the
// record back. Only the heart rate summary post key is known (else 400). While setDown(true) the
// service answers 503. mount() adds both to an HttpServer on this machine.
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
import java.util.ArrayList;
import java.util.List;

public final class SharingEndpoints {

    public static final String POST_PATH = "/socialMedia/v2/";
    public static final String SHARES_PATH = "/shares/";
    static final String HEART_RATE_SUMMARY = "Health.heartRate.summary";

    private final List<JsonObject> shares = new ArrayList<>();
    private volatile boolean down;

    /** While down, every post request is answered with 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The share records made so far, in order: each with its id, postKey, parameters and url. */
    public synchronized List<JsonObject> shares() {
        return new ArrayList<>(shares);
    }

    public void mount(HttpServer server) {
        server.createContext(POST_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (down) {
                    send(exchange, 503, "{\"error\":\"service unavailable\"}");
                    return;
                }
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "{\"error\":\"POST only\"}");
                    return;
                }
                JsonObject request;
                try {
                    request = new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(exchange, 400, "{\"error\":\"no JSON body\"}");
                    return;
                }
                JsonElement postKey = request.get("postKey");
                JsonObject parameters = request.has("parameters") && request.get("parameters").isJsonObject()
                        ? request.getAsJsonObject("parameters") : new JsonObject();
                if (postKey == null || !HEART_RATE_SUMMARY.equals(postKey.getAsString()) || !parameters.has("heartRate")) {
                    send(exchange, 400, "{\"error\":\"unknown post\"}");
                    return;
                }
                String host = exchange.getRequestHeaders().getFirst("Host");
                JsonObject share = record(postKey.getAsString(), parameters, "http://" + host + SHARES_PATH);
                send(exchange, 200, answer(share, parameters).toString());
            }
        });
        server.createContext(SHARES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = exchange.getRequestURI().getPath().substring(SHARES_PATH.length());
                for (JsonObject share : shares()) {
                    if (share.get("id").getAsString().equals(id)) {
                        send(exchange, 200, share.toString());
                        return;
                    }
                }
                send(exchange, 404, "{\"error\":\"no such share\"}");
            }
        });
    }

    private synchronized JsonObject record(String postKey, JsonObject parameters, String sharesUrl) {
        JsonObject share = new JsonObject();
        String id = String.valueOf(shares.size() + 1);
        share.addProperty("id", id);
        share.addProperty("postKey", postKey);
        share.add("parameters", parameters);
        share.addProperty("url", sharesUrl + id);
        shares.add(share);
        return share;
    }

    /**
     * The general message and the app share text (gplus) are MessageFormat patterns, as the app
     * formats them: an apostrophe is written twice. The Facebook and Twitter texts are posted as
     * they come, so they are plain.
     */
    private static JsonObject answer(JsonObject share, JsonObject parameters) {
        String text = "Today's heart rate: " + parameters.get("heartRate").getAsString() + " bpm";
        if (parameters.has("message")) {
            text = parameters.get("message").getAsString() + " - " + text;
        }
        String pattern = text.replace("'", "''");
        String url = share.get("url").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("generalShareMessage", pattern);
        JsonObject facebook = network(text, url);
        JsonObject post = new JsonObject();
        post.addProperty("message", text);
        post.addProperty("link", url);
        facebook.addProperty("url", "https://graph.facebook.com/v2.2/me/feed/");
        facebook.add("post", post);
        answer.add("facebook", facebook);
        answer.add("twitter", network(text + " " + url, url));
        answer.add("gplus", network(pattern, url));
        return answer;
    }

    private static JsonObject network(String message, String url) {
        JsonObject network = new JsonObject();
        network.addProperty("message", message);
        network.addProperty("url", url);
        return network;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

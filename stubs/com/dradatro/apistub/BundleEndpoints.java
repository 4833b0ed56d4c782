// Stands in for the web API's React Native bundle endpoints (its assets service, which cannot be
// had): the description of the content archives (AssetsInterface.getBundles, filtered by scope,
// platform and a "~>major.minor" version) and the archive it points at, a zip built in memory with
// a content.bundle inside, described with its real MD5. Requests for the description are checked
// as the web API checks them: X-Auth-Token must be the SHA-1 of "--appKey--appSecret--X-Date--"
// (else 401). mount() adds both to an HttpServer on this machine.
package com.dradatro.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BundleEndpoints {

    public static final String DESCRIPTION_PATH = "/assets/v4/bundles/react_native_bundle.json";
    private static final String ARCHIVE_PATH = "/assets/v4/bundles/archives/";

    private final String appKey;
    private final String appSecret;
    /** The latest content archive for Android: its version, the zip and the zip's MD5. */
    private final String version;
    private final byte[] zip;
    private final String md5;

    /** Serves version as the latest Android content archive, its content.bundle holding script. */
    public BundleEndpoints(String appKey, String appSecret, String version, String script) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.version = version;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("content.bundle"));
            out.write(script.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        this.zip = bytes.toByteArray();
        this.md5 = hex("MD5", zip);
    }

    public void mount(HttpServer server) {
        server.createContext(DESCRIPTION_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!signed(exchange)) {
                    send(exchange, 401, "application/json", "{\"error\":\"not signed\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "application/json", describe(exchange).toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext(ARCHIVE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals(ARCHIVE_PATH + fileName())) {
                    send(exchange, 200, "application/zip", zip);
                } else {
                    send(exchange, 404, "text/plain", "no such archive".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    private String fileName() {
        return "content.android." + version + ".zip";
    }

    /** The archives that match the request's filters: the one archive, or none. */
    private JsonObject describe(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> filters = query(exchange);
        JsonArray archives = new JsonArray();
        String wanted = filters.get("filter[react_native_archives.version]");
        if ("content".equals(filters.get("filter[react_native_archives.scope]"))
                && "android".equals(filters.get("filter[react_native_archives.platform]"))
                && (wanted == null || matches(wanted))) {
            JsonObject attributes = new JsonObject();
            attributes.addProperty("version", version);
            attributes.addProperty("platform", "android");
            attributes.addProperty("download_url",
                    "http://" + exchange.getRequestHeaders().getFirst("Host") + ARCHIVE_PATH + fileName());
            attributes.addProperty("md5_checksum", md5);
            JsonObject archive = new JsonObject();
            archive.addProperty("id", "content-android-" + version);
            archive.addProperty("type", "react_native_archives");
            archive.add("attributes", attributes);
            archives.add(archive);
        }
        JsonObject response = new JsonObject();
        response.add("react_native_archives", archives);
        return response;
    }

    /** "~>5.0": the same major version, a minor version from 0 on. */
    private boolean matches(String constraint) {
        String[] wanted = constraint.replace("~>", "").trim().split("\\.");
        String[] served = version.split("\\.");
        return wanted[0].equals(served[0]) && Integer.parseInt(served[1]) >= Integer.parseInt(wanted[1]);
    }

    private boolean signed(HttpExchange exchange) {
        String date = exchange.getRequestHeaders().getFirst("X-Date");
        return appKey.equals(exchange.getRequestHeaders().getFirst("X-App-Key")) && date != null
                && hex("SHA-1", ("--" + appKey + "--" + appSecret + "--" + date + "--").getBytes(StandardCharsets.UTF_8))
                .equals(exchange.getRequestHeaders().getFirst("X-Auth-Token"));
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

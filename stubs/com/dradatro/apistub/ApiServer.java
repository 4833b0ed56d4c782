// Stands in for the app's web API (the server ServerApi calls; its hosts in the code are
// placeholders and cannot be had): an HTTP server on this machine (127.0.0.1) that keeps users and
// their data in memory and answers the endpoints ServerApi calls, with the server's checks: the
// X-Auth-Token header must be the SHA-1 of "--appKey--appSecret--X-Date--" as ServerApi computes it
// (else 401), an email is registered once (else 403), a wrong password is refused (402), and the
// session token issued at login ("Authorization: Bearer <token>") is required after it (else 401).
// The app reaches it through ApiUrls' custom base address under expert mode.
// Endpoints are added with on(method, path, endpoint); paths are written like ApiPath's ({0}, {1}).
package com.dradatro.apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    /** A registered user and what the server keeps of them. */
    public static final class User {
        public final int id;
        public final String email;
        final String password;
        final String uidt;
        /** The user's profile as the app sends it (UserData's fields). */
        public final JsonObject userData;
        byte[] avatar;
        /** How often a password reset was asked for this email. */
        public int passwordResets;

        User(int id, String email, String password, String uidt, JsonObject userData) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.uidt = uidt;
            this.userData = userData;
        }
    }

    /** One request as an endpoint sees it: the path's values, the body, and the session's user. */
    public static final class Call {
        public final String[] params;
        public final byte[] body;
        public final String contentType;
        /** The session token the request carries ("Authorization: Bearer <token>"), or null. */
        final String token;
        /** The user of that token, null without a valid one. */
        final User sessionUser;

        Call(String[] params, byte[] body, String contentType, String token, User sessionUser) {
            this.params = params;
            this.body = body;
            this.contentType = contentType;
            this.token = token;
            this.sessionUser = sessionUser;
        }

        public JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8);
            return text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        }

        /** The session's user; a request without a valid session token is refused with 401. */
        public User user() throws Refusal {
            if (sessionUser == null) {
                throw new Refusal(401, "session token missing or not valid");
            }
            return sessionUser;
        }
    }

    /** Ends a request with an HTTP error status. */
    public static final class Refusal extends Exception {
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Answers one endpoint: a JsonElement is sent as JSON, a byte[] as an image. */
    public interface Endpoint {
        Object answer(Call call) throws Refusal;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signed;
        final Endpoint endpoint;

        Route(String method, Pattern path, boolean signed, Endpoint endpoint) {
            this.method = method;
            this.path = path;
            this.signed = signed;
            this.endpoint = endpoint;
        }
    }

    private final String appKey;
    private final String appSecret;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /**
     * @param appKey    the app key ServerApi sends (the package name, or the APP_KEY meta-data)
     * @param appSecret the salt ServerApi signs with (the APP_SECRET meta-data)
     */
    public ApiServer(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        on("POST", "/auth/register", call -> register(call.json()));
        on("POST", "/auth/login", call -> {
            JsonObject request = call.json();
            return login(request.get("email"), request.get("password"));
        });
        on("POST", "/auth/v2/login/{0}", call -> loginV2(call.params[0], call.json()));
        on("POST", "/auth/resetPassword", call -> resetPassword(call.json()));
        on("POST", "/auth/checkUserExist", call -> {
            if (findUser(call.json().get("email")) == null) {
                throw new Refusal(404, "no such user");
            }
            return new JsonObject();
        });
        on("POST", "/auth/logout", call -> {
            call.user();
            sessions.remove(call.token);
            return new JsonObject();
        });
        on("POST", "/users/me", call -> usersMe(call.user()));
        on("GET", "/apps/me", call -> {
            call.user();
            JsonObject me = new JsonObject();
            me.add("notifications", new com.google.gson.JsonArray());
            return me;
        });
        on("POST", "/users/{0}", call -> {
            User user = ownUser(call);
            for (Map.Entry<String, JsonElement> field : call.json().entrySet()) {
                if (!field.getKey().equals("id") && !field.getKey().equals("email")) {
                    user.userData.add(field.getKey(), field.getValue());
                }
            }
            return new JsonObject();
        });
        on("POST", "/users/{0}/avatar", call -> {
            User user = ownUser(call);
            user.avatar = multipartFile(call, "avatar");
            user.userData.addProperty("avatarUrl", baseUrl() + "/users/" + user.id + "/avatar");
            return new JsonObject();
        });
        // Image loaders fetch the avatar address without the app's headers.
        routes.add(new Route("GET", pattern("/users/{0}/avatar"), false, call -> {
            User user = userById(call.params[0]);
            if (user == null || user.avatar == null) {
                throw new Refusal(404, "no avatar");
            }
            return user.avatar;
        }));
    }

    /** Adds an endpoint; its requests must carry a valid X-Auth-Token. The first match answers. */
    public synchronized void on(String method, String path, Endpoint endpoint) {
        routes.add(new Route(method, pattern(path), true, endpoint));
    }

    public void start() throws IOException {
        start(0);
    }

    /** Starts on 127.0.0.1 at the given port, 0 for a free one. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        new ConnectEndpoints().mount(server);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address for ApiUrls' custom setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The registered user of an email, null if none. */
    public synchronized User user(String email) {
        return users.get(email.toLowerCase());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Object answer;
        int status = 200;
        try {
            answer = route(exchange, path, body);
        } catch (Refusal refusal) {
            status = refusal.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", refusal.getMessage());
            answer = error;
        } catch (RuntimeException malformed) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(malformed));
            answer = error;
        }
        byte[] reply;
        if (answer instanceof byte[]) {
            reply = (byte[]) answer;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private Object route(HttpExchange exchange, String path, byte[] body) throws Refusal {
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) {
                continue;
            }
            if (route.signed) {
                checkSignature(exchange.getRequestHeaders().getFirst("X-Date"),
                        exchange.getRequestHeaders().getFirst("X-Auth-Token"));
            }
            String[] params = new String[matcher.groupCount()];
            for (int i = 0; i < params.length; i++) {
                params[i] = matcher.group(i + 1);
            }
            String token = null;
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("Bearer ")) {
                token = authorization.substring(7);
            }
            return route.endpoint.answer(new Call(params, body, exchange.getRequestHeaders().getFirst("Content-Type"),
                    token, token == null ? null : sessions.get(token)));
        }
        throw new Refusal(404, "no endpoint " + exchange.getRequestMethod() + " " + path);
    }

    /** ServerApi's token: the SHA-1 (lowercase hex) of "--appKey--appSecret--X-Date--". */
    private void checkSignature(String date, String token) throws Refusal {
        if (date == null || token == null || !token.equals(sha1Hex("--" + appKey + "--" + appSecret + "--" + date + "--"))) {
            throw new Refusal(401, "X-Auth-Token does not match");
        }
    }

    private JsonObject register(JsonObject request) throws Refusal {
        String email = text(request.get("email"));
        String password = text(request.get("password"));
        if (email.isEmpty() || password.isEmpty()) {
            throw new Refusal(400, "email and password are required");
        }
        if (user(email) != null) {
            throw new Refusal(403, "a user with this email exists");
        }
        JsonObject userData = request.has("userData") ? request.getAsJsonObject("userData") : new JsonObject();
        User user = new User(users.size() + 1, email, password, newToken(), userData);
        userData.addProperty("id", user.id);
        userData.addProperty("email", email);
        userData.addProperty("uidt", user.uidt);
        users.put(email.toLowerCase(), user);
        return new JsonObject();
    }

    /** A known email with its password opens a session; anything else is refused with 402. */
    private JsonObject login(JsonElement email, JsonElement password) throws Refusal {
        User user = findUser(email);
        if (user == null || !user.password.equals(text(password))) {
            throw new Refusal(402, "wrong email or password");
        }
        String token = newToken();
        sessions.put(token, user);
        JsonObject response = new JsonObject();
        response.addProperty("userId", user.id);
        response.addProperty("uidt", user.uidt);
        response.addProperty("accessToken", token);
        return response;
    }

    /** The v2 login of the app's own accounts (password grant); other providers' servers can't be had. */
    private JsonObject loginV2(String provider, JsonObject request) throws Refusal {
        if (!provider.equals("dradatro")) {
            throw new Refusal(401, provider + " sign-in is not available here");
        }
        JsonObject session = login(request.get("username"), request.get("password"));
        JsonObject me = new JsonObject();
        me.addProperty("registered", false);
        JsonObject response = new JsonObject();
        response.add("me", me);
        response.add("accessToken", session.get("accessToken"));
        return response;
    }

    private JsonObject resetPassword(JsonObject request) throws Refusal {
        User user = findUser(request.get("email"));
        if (user == null) {
            throw new Refusal(404, "no such user");
        }
        user.passwordResets++;
        return new JsonObject();
    }

    private JsonObject usersMe(User user) {
        JsonObject settings = new JsonObject();
        settings.addProperty("myFitnessPalConnected", false);
        settings.addProperty("jawboneConnected", false);
        JsonObject userInfo = new JsonObject();
        userInfo.add("userData", user.userData);
        userInfo.add("userSettings", settings);
        JsonObject response = new JsonObject();
        response.add("userInfo", userInfo);
        response.add("abilities", new JsonObject());
        return response;
    }

    /** The user of the path's id, who must be the session's user. */
    private User ownUser(Call call) throws Refusal {
        User user = call.user();
        if (!String.valueOf(user.id).equals(call.params[0])) {
            throw new Refusal(403, "not this session's user");
        }
        return user;
    }

    private User findUser(JsonElement email) {
        return text(email).isEmpty() ? null : user(text(email));
    }

    private User userById(String id) {
        for (User user : users.values()) {
            if (String.valueOf(user.id).equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The content of the named file part of a multipart body. */
    private static byte[] multipartFile(Call call, String name) throws Refusal {
        if (call.contentType == null || !call.contentType.contains("boundary=")) {
            throw new Refusal(400, "multipart body expected");
        }
        String boundary = "--" + call.contentType.substring(call.contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"" + name + "\"");
        if (part < 0) {
            throw new Refusal(400, "no part " + name);
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        byte[] file = new byte[end - start];
        System.arraycopy(call.body, start, file, 0, file.length);
        return file;
    }

    private static Pattern pattern(String path) {
        return Pattern.compile(path.replace(".", "\\.").replaceAll("\\{\\d+\\}", "([^/]+)"));
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    /**
     * Runs the replacement until the process ends.
     * Arguments: port (0 = a free one), app key, app secret.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String appKey = args.length > 1 ? args[1] : "com.dradatro.android.heartrate";
        String appSecret = args.length > 2 ? args[2] : "";
        ApiServer server = new ApiServer(appKey, appSecret);
        new MeasurementEndpoints().mount(server);
        new GoldEndpoints().mount(server);
        server.start(port);
        new SharingEndpoints().mount(server.server);
        new SettingsEndpoints().mount(server);
        new BundleEndpoints(appKey, appSecret, "5.0.0", "var content = 'content 5.0.0';").mount(server.server);
        System.out.println("Web API replacement at " + server.baseUrl());
    }
}

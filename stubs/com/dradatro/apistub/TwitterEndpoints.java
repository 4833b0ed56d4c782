// Stands in for Twitter's status update (POST /1.1/statuses/update.json on Twitter's REST API,
// which cannot be had): it keeps the tweet's text (the form field "status") and answers the new
// tweet (its id and text, posted by the user "me"). mount() adds it to an HttpServer on this
// machine; a twitter4j client reaches it through its restBaseURL (that server's address + "/1.1/").
package com.dradatro.apistub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class TwitterEndpoints {

    public static final String UPDATE_PATH = "/1.1/statuses/update.json";

    private final List<String> statuses = new ArrayList<>();

    /** The texts tweeted so far, in order. */
    public synchronized List<String> statuses() {
        return new ArrayList<>(statuses);
    }

    public HttpContext mount(HttpServer server) {
        return server.createContext(UPDATE_PATH, exchange -> {
            String status = "";
            for (String field : SharingEndpoints.read(exchange.getRequestBody()).split("&")) {
                if (field.startsWith("status=")) {
                    status = URLDecoder.decode(field.substring(7), "UTF-8");
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", add(status));
            answer.addProperty("text", status);
            JsonObject user = new JsonObject();
            user.addProperty("id", 1);
            user.addProperty("screen_name", "me");
            answer.add("user", user);
            SharingEndpoints.send(exchange, 200, answer.toString());
        });
    }

    private synchronized int add(String status) {
        statuses.add(status);
        return statuses.size();
    }
}

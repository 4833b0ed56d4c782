// Stands in for the web API's partner connect page (GET /connect/jawbone), which would send the
// user on to the partner's sign-in; the partner's server cannot be had, so the page itself offers
// the partner's two answers: allowing returns to /connect/jawbone/done with an authorization code,
// refusing with error=access_denied. /connect/jawbone/done is the page the connect screen ends on.
// mount() adds them to an HttpServer on this machine.
package com.dradatro.apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class ConnectEndpoints {

    public static final String CONNECT_PATH = "/connect/jawbone";

    private final SecureRandom random = new SecureRandom();

    public void mount(HttpServer server) {
        server.createContext(CONNECT_PATH, exchange -> {
            try {
                if (exchange.getRequestURI().getPath().equals(CONNECT_PATH + "/done")) {
                    send(exchange, 200, "<html><body><p>Done</p></body></html>");
                } else if (exchange.getRequestURI().getPath().equals(CONNECT_PATH)) {
                    String code = Long.toHexString(random.nextLong());
                    send(exchange, 200, "<html><body>"
                            + "<p><a href=\"" + CONNECT_PATH + "/done?code=" + code + "\">Allow</a></p>"
                            + "<p><a href=\"" + CONNECT_PATH + "/done?error=access_denied\">Deny</a></p>"
                            + "</body></html>");
                } else {
                    send(exchange, 404, "<html><body><p>Not found</p></body></html>");
                }
            } finally {
                exchange.close();
            }
        });
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        byte[] reply = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
}

/*
 * A plain holder with public, mutable fields set by the constructor; nothing is copied, so the
 * headers table stays shared with the caller.
 */
package app.core;

import java.util.Hashtable;

/**
 * One HTTP call for RequestQueue: the address, the method, the request headers, the body (null or
 * empty for none) and the callback that gets the result.
 */
public class HttpRequest {
    public String url;
    public String method;
    public Hashtable<String, String> headers;
    public String data;
    public ResponseCallback callback;

    public HttpRequest(final String url, final String method, final Hashtable<String, String> headers,
                       final String data, final ResponseCallback callback) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.data = data;
        this.callback = callback;
    }
}

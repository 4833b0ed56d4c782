/*
 * POST request built on HttpRequest. The superclass receives the URL, method, first header table
 * and callback. The other arguments go into public fields: requestBody into authToken, uri2 into
 * contentType, and the second table into headers2.
 */
package app.core;

import android.net.Uri;

import java.util.Hashtable;

public final class PostRequest extends HttpRequest {
    public Uri uri;
    public Hashtable<String, String> headers2;
    public String authToken;
    public String contentType;

    public PostRequest(final String url, final String requestBody, final String uri2,
                       final Hashtable<String, String> headers, final Hashtable<String, String> responseMethod, final ResponseCallback callback,
                       final Uri uri) {
        super(url, "POST", headers, null, callback);
        this.uri = uri;
        this.headers2 = responseMethod;
        this.authToken = requestBody;
        this.contentType = uri2;
    }
}

/*
 * Forwards the reply to a Facebook share post to a RequestCallback. Success passes the status and
 * body on unchanged, and any failure becomes error -8.
 */
package app.core;

import java.util.Hashtable;

final class FacebookShareCallback implements ResponseCallback {

    final RequestCallback listener;

    FacebookShareCallback(RequestCallback requestCallback) {
        listener = requestCallback;
    }

    @Override
    public void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        listener.onSuccess(i, str);
    }

    @Override
    public void onFailure(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        // The message keeps the HTTP status and body, and the original exception becomes the
        // cause.
        listener.onError(-8, new Exception("status: " + i + ", response: " + str, exception), str);
    }

}

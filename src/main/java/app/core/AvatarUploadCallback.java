/*
 * Upload outcome callback with one method per result; both receive the HTTP status code.
 */
package app.core;

/**
 * Receives the outcome of an upload: the HTTP response code plus either the failure cause or the
 * parsed response.
 */
public interface AvatarUploadCallback extends RequestCallback {
    void onError(int responseCode, Exception exception, String response);

    void onSuccess(int responseCode, Object response);
}

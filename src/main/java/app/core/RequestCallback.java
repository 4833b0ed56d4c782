/*
 * Failures keep the raw response text next to the exception, while successes carry only the parsed
 * object.
 */
package app.core;

/**
 * Receives the outcome of one web API call: the HTTP status (or a local code below zero, such as
 * -500 for no answer from the server) with either the parsed response or the failure.
 */
public interface RequestCallback {
    void onError(int statusCode, Exception exception, String response);

    void onSuccess(int statusCode, Object response);
}

/*
 * RequestQueue calls exactly one of these methods per request. Headers arrive merged per name, and
 * they are null when no answer came.
 */
package app.core;

import java.util.Hashtable;

/**
 * Receives the raw result of one HttpRequest on the main thread: onSuccess for a 2xx answer,
 * onFailure for any other status or, with status -500, when no answer came.
 */
public interface ResponseCallback {
    void onSuccess(int status, String response, Hashtable<String, String> responseHeaders);

    void onFailure(int status, Exception exception, String response, Hashtable<String, String> responseHeaders);
}

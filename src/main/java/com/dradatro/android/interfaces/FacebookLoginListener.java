/*
 * Two-callback result of a login or permission request; the failure callback carries a cancel flag
 * beside the exception.
 */
package com.dradatro.android.interfaces;

/**
 * Outcome of a Facebook login or permission request.
 */
public interface FacebookLoginListener {

    void onLoginSucceeded(String accessToken, long expires);

    void onLoginFailed(boolean isCanceled, Exception e);
}

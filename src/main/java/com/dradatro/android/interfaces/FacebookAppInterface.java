/*
 * Callbacks the app supplies to the Facebook helper, plus a generic conversion of a JSON string
 * into an instance of the given class.
 */
package com.dradatro.android.interfaces;

/**
 * What the Facebook helper asks of the app: auto sharing, the login result, permission errors and
 * parsing of Graph responses.
 */
public interface FacebookAppInterface {

    void enableAutoSharing();

    void onLoginSuceeded(String accessToken, long expires);

    void reportFacebookAppRequestPermissionExceiption(Exception e);

    <T> T toJson(String json, Class<T> type);
}

/*
 * Immutable holder of the web API access values: all five fields are final and set once by the
 * constructor. Being Serializable, the whole object can be passed between components as one value.
 */
package app.core;

import java.io.Serializable;

/**
 * What the content bundle update needs to reach the web API: the app's identity and secret, its
 * version, the user's session token (null without a login) and the API's base address. Handed to
 * RnaUpdateService as the "webserviceConfig" extra.
 */
public class WebserviceConfig implements Serializable {

    public final String appKey;
    public final String appSecret;
    public final String appVersion;
    public final String authToken;
    public final String baseUrl;

    /**
     * Stores every argument as given, with no checks, so a null authToken or baseUrl passes
     * through unchanged.
     */
    public WebserviceConfig(String appKey, String appSecret, String appVersion, String authToken, String baseUrl) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appVersion = appVersion;
        this.authToken = authToken;
        this.baseUrl = baseUrl;
    }
}

/*
 * Serializable holder of the settings and parameters for one share post, with postKey fixed at
 * construction and the other public fields set directly by callers.
 */
package app.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class SharingInfo implements Serializable {

    public final HashMap<String, Object> parameters = new HashMap<>();
    public final String postKey;
    public String authToken;
    public boolean cancelled = false;
    public boolean verified = false;
    public boolean enabled = true;
    public boolean visible = true;
    public String apiPath;
    public String tokenSecret;
    public String category;
    public boolean parametersEnabled;
    public String shareId;
    public String subject;
    public boolean manualShare;
    public boolean facebookLimited = true;
    public boolean twitterLimited = true;
    public Locale locale = Locale.getDefault();

    /**
     * postKey is final, so this form must still assign it, using an empty string.
     */
    public SharingInfo() {
        postKey = "";
    }

    public SharingInfo(String postKey, ApiPath apiPath) {
        this.postKey = postKey;
        // apiPath must not be null, since its path field is read immediately.
        this.apiPath = apiPath.path;
        this.cancelled = false;
    }
}

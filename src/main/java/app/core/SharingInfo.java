package app.core;

import java.io.Serializable;
import java.util.HashMap;

public class SharingInfo implements Serializable {

    public final HashMap<String, Object> extras = new HashMap<>();
    public final String userId;
    public String authToken;
    public boolean cancelled = false;
    public boolean verified = false;
    public boolean enabled = true;
    public boolean visible = true;
    public String screenName;
    public String tokenSecret;

    public SharingInfo() {
        userId = "";
    }

    public SharingInfo(String userId, ApiPath apiPath) {
        this.userId = userId;
        this.screenName = apiPath.path;
        this.cancelled = false;
    }
}

/*
 * Write-only v2 login body set field by field: user name and password, grant type, client id and
 * secret, plus user data and an existing user to connect.
 */
package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * Login of the v2 endpoint (OAuth password grant) for every login provider.
 */
public class LoginV2Request {
    private String username;
    private String password;
    private String grantType;
    private String clientId;
    private String clientSecret;
    /**
     * Both nested objects stay null unless their setters are called, so a login can carry user
     * data, a user to connect, both or neither.
     */
    private LoginV2RequestMe me;
    private LoginV2RequestConnectUser connectUser;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setMe(LoginV2RequestMe me) {
        this.me = me;
    }

    public void setConnectUser(LoginV2RequestConnectUser connectUser) {
        this.connectUser = connectUser;
    }
}

/*
 * Write-only pair of a user id and that user's access token, each set through its own setter.
 */
package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * An existing user to connect with the login.
 */
public class LoginV2RequestConnectUser {
    private Integer id;
    private String accessToken;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}

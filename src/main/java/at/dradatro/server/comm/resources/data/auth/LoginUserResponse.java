/*
 * Read-only login answer with a user id, a uidt value and an access token; no shown code writes
 * these fields, so a new instance returns null from all three getters.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Answer of the email and Facebook logins.
 */
public class LoginUserResponse {
    private Long userId;
    private String uidt;
    private String accessToken;

    public Long getUserId() {
        return userId;
    }

    public String getUidt() {
        return uidt;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

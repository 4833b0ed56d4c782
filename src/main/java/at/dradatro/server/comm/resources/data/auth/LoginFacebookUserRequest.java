/*
 * Write-only login body filled through setters: a Facebook access token, its token type and a list
 * of additional attribute names.
 */
package at.dradatro.server.comm.resources.data.auth;

import java.util.List;

/**
 * Login with a Facebook access token.
 */
public class LoginFacebookUserRequest {
    private String accessToken;
    private String tokenType;
    private List<String> additionalAttributes;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up in the request.
     */
    public void setAdditionalAttributes(List<String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
}

/*
 * Converter for a Facebook token login: the access token is sent with token type OAuth2.0 in a
 * LoginFacebookUserRequest, and the reply is parsed into LoginUserResponse. Every request built
 * here asks the server for the accessToken attribute.
 */
package app.core;

import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;

import java.util.ArrayList;
import java.util.List;

public final class LegacyLoginRequest implements Converter
{
    final String accessToken;
    final List  additionalAttributes;
    
    public LegacyLoginRequest(final String accessToken) {
        this.accessToken = accessToken;
        // The constructor leaves the attribute list null, so createRequest starts from a new list.
        this.additionalAttributes = null;
    }
    @Override
    public final Object createRequest() {
        final LoginFacebookUserRequest loginFacebookUserRequest = new LoginFacebookUserRequest();
        loginFacebookUserRequest.setAccessToken(this.accessToken);
        loginFacebookUserRequest.setTokenType("OAuth2.0");
        List<String> additionalAttributes = this.additionalAttributes;
        // A null or empty list is replaced by a new list holding only accessToken; a non-empty
        // list gets accessToken appended unless it already holds it, so the entry is never added
        // twice.
        if (additionalAttributes == null || additionalAttributes.size() == 0) {
            additionalAttributes = new ArrayList<String>();
            additionalAttributes.add("accessToken");
        }
        else if (!additionalAttributes.contains("accessToken")) {
            additionalAttributes.add("accessToken");
        }
        loginFacebookUserRequest.setAdditionalAttributes(additionalAttributes);
        return loginFacebookUserRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, LoginUserResponse.class);
    }
}

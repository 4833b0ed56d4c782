/*
 * Converter for an email and password login: both values go into a LoginUserRequest that also asks
 * for the accessToken attribute, and the reply is parsed into LoginUserResponse.
 */
package app.core;

import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;

import java.util.ArrayList;
import java.util.List;

public final class LoginUserRequest2 implements Converter
{
    final List   additionalAttributes;
    final String email;
    final String password;
    
    public LoginUserRequest2(final String email, final String password) {
        this.email = email;
        this.password = password;
        this.additionalAttributes = null;
    }
    
    @Override
    public final Object createRequest() {
        final LoginUserRequest loginUserRequest = new LoginUserRequest();
        loginUserRequest.setEmail(this.email);
        loginUserRequest.setPassword(this.password);
        List<String> additionalAttributes = this.additionalAttributes;
        // A null or empty list becomes a new list holding only accessToken; a non-empty list gets
        // accessToken appended unless it already holds it, so the entry is never duplicated.
        if (additionalAttributes == null || additionalAttributes.size() == 0) {
            additionalAttributes = new ArrayList<String>();
            additionalAttributes.add("accessToken");
        }
        else if (!additionalAttributes.contains("accessToken")) {
            additionalAttributes.add("accessToken");
        }
        loginUserRequest.setAdditionalAttributes(additionalAttributes);
        return loginUserRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, LoginUserResponse.class);
    }
}

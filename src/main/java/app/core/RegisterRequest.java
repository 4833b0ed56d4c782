/*
 * Converter that sends a prebuilt RegisterUserRequest as is, the same instance on every
 * createRequest call, and parses the reply into RegisterUserResponse.
 */
package app.core;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;

public final class RegisterRequest implements Converter
{
    final RegisterUserRequest request;
    
    public RegisterRequest(final RegisterUserRequest request) {
        this.request = request;
    }
    
    @Override
    public final Object createRequest() {
        return this.request;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, RegisterUserResponse.class);
    }
}

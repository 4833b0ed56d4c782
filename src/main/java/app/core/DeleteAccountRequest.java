/*
 * Converter that sends the given email inside a ResetPasswordRequest and reads no reply body:
 * parse returns null for any input, so callers never get a parsed response object.
 */
package app.core;

import at.dradatro.server.comm.resources.data.auth.ResetPasswordRequest;

public final class DeleteAccountRequest implements Converter
{
    final String email;
    
    public DeleteAccountRequest(final String email) {
        this.email = email;
    }
    
    @Override
    public final Object createRequest() {
        final ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
        resetPasswordRequest.setEmail(this.email);
        return resetPasswordRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        return null;
    }
}

/*
 * Converter that asks whether a user exists, looked up by Facebook user id; the request carries
 * that id and an email, and the JSON reply is parsed into CheckUserExistResponse.
 */
package app.core;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;

public final class CheckUserExistRequest2 implements Converter
{
    final String email;
    final long   fbUserId;
    
    public CheckUserExistRequest2(final long fbUserId) {
        // The only constructor leaves email null, so every request built from this class sends
        // only the id.
        this.email = null;
        this.fbUserId = fbUserId;
    }
    
    @Override
    public final Object createRequest() {
        final CheckUserExistRequest checkUserExistRequest = new CheckUserExistRequest();
        checkUserExistRequest.setEmail(this.email);
        checkUserExistRequest.setFbUserId(this.fbUserId);
        return checkUserExistRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, CheckUserExistResponse.class);
    }
}

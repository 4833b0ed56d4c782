/*
 * Turns the raw reply to the LOGIN call into a LoginUserResponse for a RequestCallback. Success
 * parses the body with the same LoginUserRequest2 that built the request body, and failure passes
 * status, exception and body through unchanged.
 */
package app.core;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;

import java.util.Hashtable;

final class LoginUserCallback implements ResponseCallback {


    final RequestCallback handler;
    final Converter converter;

    LoginUserCallback(RequestCallback requestCallback, LoginUserRequest2 loginUserRequest2) {
        handler = requestCallback;
        converter = loginUserRequest2;
    }

    @Override
    public void onFailure(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        handler.onError(i, exception, str);
    }

    @Override
    public void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        // The cast assumes the converter yields a LoginUserResponse. A null parse result still
        // goes to onSuccess, not to onError.
        LoginUserResponse loginUserResponse = (LoginUserResponse) converter.parse(str);
        handler.onSuccess(i, loginUserResponse);
    }

}

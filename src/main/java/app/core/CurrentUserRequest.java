/*
 * Converter with no request body, since createRequest returns null, whose JSON reply is parsed
 * into the apps MeResponse type.
 */
package app.core;

import at.dradatro.server.comm.resources.data.apps.MeResponse;

public final class CurrentUserRequest implements Converter
{
    @Override
    public final Object createRequest() {
        return null;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, MeResponse.class);
    }
}

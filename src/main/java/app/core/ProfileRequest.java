/*
 * Converter that asks for the current user's profile, passing on the routes-updated timestamp
 * given at construction (null included), and parses the reply into the user MeResponse.
 */
package app.core;

import at.dradatro.server.comm.resources.data.user.MeRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;

public final class ProfileRequest implements Converter
{
    final Long routesUpdatedAt;
    
    public ProfileRequest(final Long routesUpdatedAt) {
        this.routesUpdatedAt = routesUpdatedAt;
    }
    
    @Override
    public final Object createRequest() {
        final MeRequest meRequest = new MeRequest();
        meRequest.setRoutesUpdatedAt(this.routesUpdatedAt);
        return meRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, MeResponse.class);
    }
}

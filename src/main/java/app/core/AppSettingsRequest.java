/*
 * Converter for the app settings call: it sends no request body, since createRequest returns null,
 * and parses the JSON reply into AppSettings.
 */
package app.core;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

public final class AppSettingsRequest implements Converter
{
    @Override
    public final Object createRequest() {
        return null;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, AppSettings.class);
    }
}

/*
 * Implements the Facebook helper callbacks that ApplicationStarter installs. It turns auto-sharing
 * on in the stored app session, reports permission-request errors to AdvertisingIdStore, and
 * parses JSON strings into typed objects.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradatro.android.common.util.gson.CalendarDeserializer;
import com.dradatro.android.interfaces.FacebookAppInterface;

import java.util.Calendar;

public final class FacebookCallbacks implements FacebookAppInterface {

    final ApplicationStarter applicationStarter;

    FacebookCallbacks(ApplicationStarter starter) {
        applicationStarter = starter;
    }

    @Override
    public final void enableAutoSharing() {
        if (AppSession.instance == null) {
            AppSession.instance = new AppState();
        }
        AppSession.instance.facebookAutoSharing.set(true);
    }

    @Override
    public final void onLoginSuceeded(String s, long l) {
    }

    @Override
    public final void reportFacebookAppRequestPermissionExceiption(Exception e) {
        AdvertisingIdStore.track("FacebookApp.RequestNewPermission", e);
    }

    @Override
    public final <T> T toJson(String s, Class<T> paramClass) {
        // A new Gson is built on each call with version 1.0, so fields marked @Since with a later
        // version are skipped, and Calendar fields go through CalendarDeserializer.
        Gson gson = new GsonBuilder().setVersion(1.0D).registerTypeAdapter(Calendar.class, new CalendarDeserializer()).create();
        Logger.forTag("FacebookApp").info("GraphUserCallback " + s);
        return gson.fromJson(s, paramClass);
    }
}

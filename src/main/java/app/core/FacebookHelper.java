/*
 * Builds the process-wide FacebookApp lazily from three static fields that app start has to fill
 * before the first getInstance call. The method is synchronized, so concurrent first calls make a
 * single instance. It hands the app id to the SDK, then configures the app object with the id, the
 * logging id and the callbacks.
 */
package app.core;

import android.content.Context;

import com.dradatro.android.common.facebook.FacebookApp;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.facebook.FacebookSdk;

/**
 * The one FacebookApp of the process, made on first use with the app id, event logging id and
 * callbacks that the application start sets here.
 */
public final class FacebookHelper {

    public static String appId;
    public static String appEventLoggingId;
    public static FacebookAppInterface appInterface;
    private static FacebookApp instance;

    public static synchronized FacebookApp getInstance(Context context) {
        // Changing appId, appEventLoggingId or appInterface after this first build has no effect
        // on the cached instance.
        if (instance == null) {
            // the SDK refuses to initialize without the app id
            FacebookSdk.setApplicationId(appId);
            instance = new FacebookApp(context);
            instance.setAppId(appId);
            instance.setAppEventLoggingId(appEventLoggingId);
            instance.setFacebookAppInterface(appInterface);
        }
        return instance;
    }
}

/*
 * Turns the launching intent of an HrDeepLinkingActivity into a Uri and hands it to a
 * DeepLinkDispatcher set to try login and to accept the schemes in SCHEMES. A non-empty open_url
 * extra takes precedence over the intent data; a link that fails to parse goes to the handler as
 * unhandled.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dradatro.android.deeplinking.engine.data.DeepLinkLoginType;
import com.dradatro.android.deeplinking.engine.data.DeepLinkScheme;
import com.dradatro.android.heartrate.activities.HrDeepLinkingActivity;

import java.text.ParseException;
import java.util.Arrays;

public final class DeepLinkHandler2 {
    protected final static DeepLinkScheme[] SCHEMES;
    
    public static void handleDeepLink(HrDeepLinkingActivity activity, DeepLinkHandler handler) {
        DeepLinkDispatcher dispatcher;
        (dispatcher = new DeepLinkDispatcher(activity, activity, handler)).loginType = DeepLinkLoginType.TRY;
        dispatcher.schemes = Arrays.asList(SCHEMES);
        Intent intent;
        Uri uri;
        if ((intent = activity.getIntent()) != null && !TextUtils.isEmpty(intent.getStringExtra("open_url"))) {
            String openUrl = intent.getStringExtra("open_url");
            // links without a scheme are resolved against the app's own package scheme
            if (!TextUtils.isEmpty(openUrl) && Uri.parse(openUrl).getScheme() == null) {
                StringBuilder builder;
                (builder = new StringBuilder(activity.getPackageName())).append("://");
                if (openUrl.charAt(0) == '/') {
                    openUrl = openUrl.substring(1);
                }

                openUrl = builder.append(openUrl).toString();
            }

            uri = Uri.parse(openUrl);
        } else {
            uri = intent.getData();
            // A missing or empty data Uri is reported together with the intent's URI form, and
            // dispatch still runs with that value.
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                AdvertisingIdStore.track("DeeplinkingUtil.Error", new IllegalArgumentException("DeeplinkError: " + intent.toUri(1)));
            }
        }

        try {
            dispatcher.dispatch(uri);
        } catch (ParseException e) {
            Logger.tag("DeepLinkingUtil").log("The given DeepLink could not be parsed");
            // a link that can't be parsed ends as an unknown one does
            handler.onUnhandled();
        }

    }
    
    static {
        // The dispatcher receives these four schemes as a list in this order.
        SCHEMES = new DeepLinkScheme[]{DeepLinkScheme.HTTP, DeepLinkScheme.HTTPS, DeepLinkScheme.PACKAGE, DeepLinkScheme.NONE};
    }
}

/*
 * Forwards an incoming intent to the configured deep-linking activity, taking the link either from
 * an "open_url" string extra or from the intent's own data when its scheme is the app's package
 * name or https. The open_url route wins when both are present, copies the incoming extras along,
 * and is the only route that returns true; the data route starts the activity but still returns
 * false. If no activity class is configured, nothing is started and false is returned.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class DeepLinkHelper {

    public static boolean handleDeepLink(Activity activity, Intent intent) {
        final boolean hasOpenApp = intent != null && !TextUtils.isEmpty(intent.getStringExtra("open_url"));

        if (hasOpenApp) {
            Class linkingActivityClass = app.core.AppEnvironment.getInstance().configuration.getDeepLinkingActivityClass();
            if (linkingActivityClass != null) {
                Intent deepLinkIntent = new Intent(activity, linkingActivityClass);
                deepLinkIntent.setData(Uri.parse(intent.getStringExtra("open_url")));
                deepLinkIntent.putExtras(intent.getExtras());
                // CLEAR_TOP reuses the target activity if it is already in the task and clears the
                // activities above it.
                deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.startActivity(deepLinkIntent);
                return true;
            }

        } else if (hasDeepLinkData(activity, intent)) {
            Class linkingActivityClass1 = app.core.AppEnvironment.getInstance().configuration.getDeepLinkingActivityClass();
            if (linkingActivityClass1 != null) {
                Intent deepLinkIntent = new Intent(activity, linkingActivityClass1);
                deepLinkIntent.setData(intent.getData());
                deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(deepLinkIntent);
            }
        }

        return false;
    }

    /**
     * An https URI passes and an http URI does not, while a null scheme fails before equals is
     * reached.
     */
    private static boolean hasDeepLinkData(final Activity activity, final Intent intent) {
        return intent != null && intent.getData() != null
                && intent.getData().getScheme() != null
                && (intent.getData().getScheme().equals(activity.getPackageName()) || intent.getData().getScheme().equals("https"));

    }
}

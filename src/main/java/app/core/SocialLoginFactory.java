/*
 * Lazily builds one shared SocialLoginHelper, initializing it with the configured Twitter consumer
 * key and secret and setting its icon and message resources; later calls return that same instance
 * and ignore their context.
 */
package app.core;

import android.content.Context;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.heartrate.R;

public final class SocialLoginFactory {

    private static SocialLoginHelper instance;

    public static SocialLoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SocialLoginHelper();
            ProjectConfiguration configuration = AppEnvironment.getInstance().configuration;
            // The application context is passed so the long-lived helper is not given the caller's
            // activity.
            instance.init(context.getApplicationContext(),
                    configuration.getTwitterAuthConsumerKey(),
                    configuration.getTwitterAuthSecret());
            String finalizing = context.getString(R.string.finalizing);
            instance.iconResId = R.drawable.ic_action_twitter;
            instance.loadingMessageResId = R.string.loading;
            instance.finalizingMessage = finalizing;
            instance.initializingMessageResId = R.string.initializing;
        }
        return instance;
    }
}

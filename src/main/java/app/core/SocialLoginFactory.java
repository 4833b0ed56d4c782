package app.core;

import android.content.Context;

import com.dradatro.android.common.ProjectConfiguration;

public final class SocialLoginFactory {

    private static SocialLoginHelper instance;

    public static SocialLoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SocialLoginHelper();
            ProjectConfiguration configuration = AppEnvironment.getInstance().configuration;
            instance.init(context.getApplicationContext(),
                    configuration.getTwitterAuthConsumerKey(),
                    configuration.getTwitterAuthSecret());
            String finalizing = context.getString(AppResources.StringResources.finalizing);
            instance.iconResId = AppResources.DrawableIds.ic_action_twitter;
            instance.loadingMessageResId = AppResources.StringResources.loading;
            instance.finalizingMessage = finalizing;
            instance.initializingMessageResId = AppResources.StringResources.initializing;
        }
        return instance;
    }
}

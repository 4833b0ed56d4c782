/*
 * Declares everything the shared code asks of the app that hosts it: switches for environment,
 * tracking and features, fixed strings and tokens, the classes of key activities, and hooks run on
 * login, logout and server answers. A concrete subclass supplies every answer and nothing here has
 * a default, so each new abstract method must be implemented in every subclass before the build
 * compiles.
 */
package com.dradatro.android.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.FragmentRequest;
import app.core.NotificationController;
import app.core.OnboardingTracker;
import app.core.ActivityLifecycleListener;
import app.core.AppStartConfiguration;
import app.core.DrawerItem;
import app.core.PermissionHelper;

import com.dradatro.android.common.sharing.SharingService;

/**
 * What one app of the family answers to the shared code: its screens, environment, feature
 * switches and services. AppEnvironment creates it from the manifest meta-data
 * PROJECT_CONFIGURATION_CLASS and calls init once at start.
 */
public abstract class ProjectConfiguration {

    public abstract void init(Application application);

    public abstract boolean isPro();

    public abstract boolean isUserPremiumUser();

    public abstract boolean isValidLicense();

    /**
     * Only getCustomBaseUrlProduction returns an address; useProductionEnvironment and
     * useCustomEnviroment are bare booleans, so how they combine when both are true is up to the
     * callers.
     */
    public abstract boolean useProductionEnvironment();

    public abstract boolean useCustomEnviroment();

    public abstract String getCustomBaseUrlProduction();

    public abstract boolean isDeveloperVersion();

    public abstract boolean isScreenshotMode();

    public abstract boolean isOnboardingEnabled();

    public abstract boolean allowAppStartCloseEvents();

    public abstract boolean isDocomoSupported(Context context);

    public abstract boolean isAppSessionTrackingEnabled();

    public abstract boolean isGoogleAnalyticsTrackingEnabled();

    public abstract boolean isFirebaseAnalyticsEnabled();

    public abstract boolean isHockeyCrashReportingEnabled();

    public abstract boolean isTamperDetectionEnabled();

    public abstract boolean isPushWooshEnabled();

    public abstract Set<String> getPushWooshWhiteListedScreenNames();

    public abstract boolean isApptimizeEnabled();

    public abstract boolean isApptimizeNeededOnStartup();

    public abstract boolean isAppTrackingSupported();

    public abstract boolean isAppRedirectSupported();

    public abstract String getAdjustToken();

    /**
     * Event tokens are looked up by event name; the subclass decides what an unknown name returns.
     */
    public abstract String getAdjustEventToken(String eventName);

    /**
     * getDeviceToken returns an int, unlike the String tokens around it.
     */
    public abstract int getDeviceToken();

    public abstract String getTargetAppBranch();

    /**
     * getAppname takes a Context, unlike most getters here, so its answer can come from the app's
     * resources.
     */
    public abstract String getAppname(Context context);

    public abstract String getAppMarketUrl();

    public abstract String getProAppMarketUrl();

    public abstract String getTwitterAuthConsumerKey();

    public abstract String getTwitterAuthSecret();

    /**
     * Activities are handed out as Class objects, so shared code can build intents for them
     * without depending on the app's own activity types.
     */
    public abstract Class<? extends Activity> getMainActivityClass();

    public abstract Class<? extends Activity> getDeepLinkingActivityClass();

    public abstract void startLoginActivity(Activity activity);

    public abstract void updateUi(Context context);

    public abstract void onUserLoggedOut(Context context);

    public abstract void clearCookies();

    /**
     * These three hooks receive parsed server answers and return nothing; whatever they keep lives
     * in the subclass.
     */
    public abstract void handleUsersMeResponse(MeResponse response);

    public abstract void validateAndSetPromoFeatures(RedeemPromoCodeResponse promotion);

    public abstract void validateAndSetProductFeatures(ProductSettings products);

    /**
     * Unlike the two validators above, this one returns a boolean for the given token.
     */
    public abstract boolean checkAndValidateSpecialPromo(String token);

    public abstract void restoreUserIdAndLoginType();

    public abstract void restoreSyncTimestamps();

    public abstract NotificationController getNotificationManager();

    public abstract List<FragmentRequest> getWhatsNewPages();

    public abstract AppStartConfiguration getAppStartConfiguration();

    public abstract ActivityLifecycleListener getLifecycleProvider();

    public abstract PermissionHelper getPermissionHelper();
    public abstract OnboardingTracker getTrackingReporter();

    /**
     * The main activity's navigation drawer: its rows in order (MaterialDrawerActivity shows the
     * first screen item on a first start).
     */
    public abstract ArrayList<DrawerItem> getDrawerItems();

    /**
     * getLinkShareUrl returns void; the share address reaches the caller only through the
     * callback.
     */
    public abstract void getLinkShareUrl(SharingService.LinkShareUrlCallback callback, String imageUrl, String linkShareData);
}

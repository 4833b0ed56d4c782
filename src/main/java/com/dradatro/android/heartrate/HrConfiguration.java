/*
 * Answers the shared code's questions for the heart-rate app through ProjectConfiguration
 * overrides. Most answers are fixed switches; the others read the Application kept by init, the
 * UserSession and AppSession singletons, or string resources. Pro state combines the server's
 * membership status with promo features and decides the drawer's go-pro item, and the drawer is
 * rebuilt whenever updateUi posts DrawerItemsChangedEvent. The restore methods reset stored
 * session values to their defaults, and the tracker is made once and reused.
 */
package com.dradatro.android.heartrate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.heartrate.activities.HrDeepLinkingActivity;
import com.dradatro.android.heartrate.activities.HrLoginActivity;
import com.dradatro.android.heartrate.activities.MainActivity;
import com.dradatro.android.heartrate.fragments.HistoryFragment;
import com.dradatro.android.heartrate.fragments.MainFragment;
import com.dradatro.android.heartrate.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.ActivityLifecycleListener;
import app.core.AdjustTracker;
import app.core.AnalyticsTracker;
import app.core.AppSession;
import app.core.AppStartConfiguration;
import app.core.CrossPromoFragment;
import app.core.DrawerDividerItem;
import app.core.DrawerItem;
import app.core.DrawerItemsChangedEvent;
import app.core.DrawerListItem;
import app.core.FragmentRequest;
import app.core.GoldHelper;
import app.core.LoginPage;
import app.core.NotificationController;
import app.core.OnboardingPageFragment;
import app.core.PermissionHelper;
import app.core.PromoFeatureHelper;
import app.core.ServerApi;
import app.core.UserSession;

import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * The heart-rate app's answers to the shared code (manifest meta-data PROJECT_CONFIGURATION_CLASS).
 * This is the free edition: it is pro only while the user's own premium state says so.
 */
public class HrConfiguration extends ProjectConfiguration {
    private AnalyticsTracker trackingReporter;
    /**
     * Set by init; every method that reads resources, the package name or promo state needs init
     * to have run first.
     */
    private Application application;

    @Override
    public void init(Application application) {
        this.application = application;
    }

    /**
     * Pro while a gold membership is active (as the server reported it) or a pro promo feature is
     * still valid; a fresh install has neither.
     */
    @Override
    public boolean isPro() {
        // The membership check runs first; the promo store is asked only when the user is not
        // gold.
        return isUserPremiumUser() || PromoFeatureHelper.getInstance(application).isProValid();
    }

    @Override
    public boolean isUserPremiumUser() {
        String membershipStatus = UserSession.getInstance().membershipStatus.get();
        // A null-safe, case-sensitive prefix check: "gold" and any status that starts with it
        // count, while a null or any other status does not.
        return membershipStatus != null && membershipStatus.startsWith("gold");
    }

    /**
     * There is no licence server to ask, so no licence is valid.
     */
    @Override
    public boolean isValidLicense() {
        return false;
    }

    @Override
    public boolean useProductionEnvironment() {
        // Fixed production setup with no custom environment, so no custom base URL is given
        // either.
        return true;
    }

    @Override
    public boolean useCustomEnviroment() {
        return false;
    }

    @Override
    public String getCustomBaseUrlProduction() {
        return null;
    }

    @Override
    public boolean isDeveloperVersion() {
        return false;
    }

    @Override
    public boolean isScreenshotMode() {
        return false;
    }

    @Override
    public boolean isOnboardingEnabled() {
        return true;
    }

    /**
     * Off: ForegroundTracker would switch AppSession's trackingDisabled, which is the user's own
     * opt-out, on every change between foreground and background.
     */
    @Override
    public boolean allowAppStartCloseEvents() {
        return false;
    }

    @Override
    public boolean isDocomoSupported(Context context) {
        return false;
    }

    @Override
    public boolean isAppSessionTrackingEnabled() {
        return true;
    }

    /**
     * Off: Google Analytics 8.4.0 can't run beside the play-services this build serves, and the
     * newer ones are served without their classes.
     */
    @Override
    public boolean isGoogleAnalyticsTrackingEnabled() {
        return false;
    }

    @Override
    public boolean isFirebaseAnalyticsEnabled() {
        return true;
    }

    /**
     * The server's enableHockeyCrashReporting as the last answer stored it (its default before).
     */
    @Override
    public boolean isHockeyCrashReportingEnabled() {
        return AppSession.featureFlags.enableHockeyCrashReporting.get();
    }

    @Override
    public boolean isTamperDetectionEnabled() {
        return true;
    }

    @Override
    public boolean isPushWooshEnabled() {
        return true;
    }

    /**
     * Null: every screen is reported to Pushwoosh.
     */
    @Override
    public Set<String> getPushWooshWhiteListedScreenNames() {
        return null;
    }

    @Override
    public boolean isApptimizeEnabled() {
        return true;
    }

    @Override
    public boolean isApptimizeNeededOnStartup() {
        return false;
    }

    @Override
    public boolean isAppTrackingSupported() {
        return true;
    }

    @Override
    public boolean isAppRedirectSupported() {
        return true;
    }

    @Override
    public String getAdjustToken() {
        // Read from the app's string resources through the Application set by init.
        return application.getString(R.string.flavor_adjust_token);
    }

    /**
     * The token of an event is the string resource flavor_adjust_event_&lt;name&gt;; an event
     * without one is logged and not sent.
     */
    @Override
    public String getAdjustEventToken(String eventName) {
        // getIdentifier looks the name up at run time and returns 0 when no such resource exists;
        // for example, event "purchase" looks for flavor_adjust_event_purchase.
        int token = application.getResources().getIdentifier("flavor_adjust_event_" + eventName, "string", application.getPackageName());
        // Null tells the caller that the token is missing.
        return token == 0 ? null : application.getString(token);
    }

    /**
     * The app keeps no in-app notifications of its own for the reminder receiver to poll.
     */
    @Override
    public NotificationController getNotificationManager() {
        return null;
    }

    /**
     * The feature pages of this version, on the light background (the footer's control drawn
     * dark): the daily reminder and the tutorial, both in the settings.
     */
    @Override
    public List<FragmentRequest> getWhatsNewPages() {
        List<FragmentRequest> pages = new ArrayList<FragmentRequest>();
        // Two pages, positions 0 and 1, with one text each; adding a text adds a page.
        int[] texts = {R.string.whats_new_reminder, R.string.whats_new_tutorial};
        for (int position = 0; position < texts.length; position++) {
            // A page fragment is built only to take its arguments; the pager instantiates the real
            // fragment from the class and these arguments.
            FragmentRequest page = new FragmentRequest(OnboardingPageFragment.class, OnboardingPageFragment.newInstance(0, position, texts[position]).getArguments());
            // True on every page, which WhatsNewActivity reads to draw the next control dark.
            page.addToBackStack = true;
            pages.add(page);
        }
        return pages;
    }

    /**
     * The one tracker of the app, made on first use.
     */
    @Override
    public AnalyticsTracker getTrackingReporter() {
        if (trackingReporter == null) {
            trackingReporter = new AnalyticsTracker();
        }
        return trackingReporter;
    }

    /**
     * Sport devices are stamped with this device's token, as a number.
     */
    @Override
    public int getDeviceToken() {
        // String.hashCode folds the token's text into an int, which may be negative; the same
        // token always gives the same number, but different tokens can collide.
        return String.valueOf(ServerApi.getDeviceToken()).hashCode();
    }

    @Override
    public String getTargetAppBranch() {
        return "heartrate";
    }

    @Override
    public String getAppname(Context context) {
        // Reads app_name from the given context rather than the stored Application, so it does not
        // depend on init.
        return context.getString(R.string.app_name);
    }

    @Override
    public String getAppMarketUrl() {
        // Built from the running package name, so it points at whatever package this build has.
        return "market://details?id=" + application.getPackageName();
    }

    @Override
    public String getProAppMarketUrl() {
        // The pro edition is addressed as this package name plus ".pro", e.g. a.b becomes a.b.pro.
        return "market://details?id=" + application.getPackageName() + ".pro";
    }

    @Override
    public String getTwitterAuthConsumerKey() {
        return application.getString(R.string.flavor_twitter_consumer_key);
    }

    @Override
    public String getTwitterAuthSecret() {
        return application.getString(R.string.flavor_twitter_consumer_secret);
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public Class<? extends Activity> getDeepLinkingActivityClass() {
        return HrDeepLinkingActivity.class;
    }

    @Override
    public void startLoginActivity(Activity activity) {
        // Starts the login screen on top of the given activity, which stays in the back stack.
        activity.startActivity(new Intent(activity, HrLoginActivity.class));
    }

    /**
     * The user's data or premium state changed: the drawer rebuilds its items and header.
     */
    @Override
    public void updateUi(Context context) {
        // Ignores the context: the event alone makes the drawer rebuild, which rereads isPro for
        // the go-pro item.
        EventBus.getDefault().post(new DrawerItemsChangedEvent());
    }

    @Override
    public void onUserLoggedOut(Context context) {
        // Logging out changes what the drawer shows, so it takes the same rebuild.
        updateUi(context);
    }

    @Override
    public void clearCookies() {
        // Clears every cookie in the WebView cookie store, not only the session's.
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * MeResponseListener has already stored the user, promotion and products; the heart-rate app
     * reads nothing more from the answer.
     */
    @Override
    public void handleUsersMeResponse(MeResponse response) {
    }

    @Override
    public void validateAndSetPromoFeatures(RedeemPromoCodeResponse promotion) {
        // Hands the promotion to the promo store that isPro reads.
        PromoFeatureHelper.getInstance(application).validateAndSetPromoFeatures(promotion);
    }

    /**
     * The products' gold offers are the gold screens' business; the configuration keeps nothing
     * of them.
     */
    @Override
    public void validateAndSetProductFeatures(ProductSettings products) {
    }

    /**
     * The app has no special promo codes of its own.
     */
    @Override
    public boolean checkAndValidateSpecialPromo(String token) {
        return false;
    }

    /**
     * The old store could not be read: the user's id and login type are lost, so the user is
     * logged out (defaults) rather than left half logged in.
     */
    @Override
    public void restoreUserIdAndLoginType() {
        // Both fields are reset together, so no user id is left with a stale login type.
        UserSession session = UserSession.getInstance();
        // Each field is set to its own defaultValue rather than cleared.
        session.userId.set(session.userId.defaultValue);
        session.loginType.set(session.loginType.defaultValue);
    }

    /**
     * The old store could not be read: the sync timestamps go back to their defaults, so the next
     * sync fetches everything again.
     */
    @Override
    public void restoreSyncTimestamps() {
        UserSession session = UserSession.getInstance();
        session.heartrateLastUpdatedAt.set(session.heartrateLastUpdatedAt.defaultValue);
        session.lastV2SessionSyncAt.set(session.lastV2SessionSyncAt.defaultValue);
        session.lastV3SessionSyncUntil.set(session.lastV3SessionSyncUntil.defaultValue);
    }

    @Override
    public AppStartConfiguration getAppStartConfiguration() {
        // Uses MainActivity for both of the first two activity slots and HrLoginActivity for
        // login, with empty lists of extra activities and login pages.
        return new AppStartConfiguration(MainActivity.class, MainActivity.class, HrLoginActivity.class,
                new ArrayList<Class<? extends Activity>>(), new ArrayList<LoginPage>());
    }

    /**
     * The application's session callbacks go to the Adjust tracker, which counts the activities
     * and pauses and resumes Adjust with them (the onboarding relay has its own callbacks).
     */
    @Override
    public ActivityLifecycleListener getLifecycleProvider() {
        // Returns the shared singleton, so the lifecycle calls and Adjust's own state live in one
        // object.
        return AdjustTracker.getInstance();
    }

    @Override
    public PermissionHelper getPermissionHelper() {
        return PermissionHelper.getInstance();
    }

    /**
     * The drawer: measure, history, settings and, while the user is not pro, the gold screen.
     * The ids are what the links main/{item} name.
     */
    @Override
    public ArrayList<DrawerItem> getDrawerItems() {
        ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
        // The ids are not in list order: measure 1, history 2, settings 3, more apps 5, go pro 4.
        // For example, a pro user with the cross-promo flag gets measure, history, divider,
        // settings and more apps.
        items.add(new DrawerListItem.Builder(1).title(R.string.drawer_item_measure)
                .icon(R.drawable.ic_drawer_measure).fragment(MainFragment.class, null).build());
        items.add(new DrawerListItem.Builder(2).title(R.string.drawer_item_history)
                .icon(R.drawable.ic_drawer_history).fragment(HistoryFragment.class, null).build());
        items.add(new DrawerDividerItem());
        items.add(new DrawerListItem.Builder(3).title(R.string.drawer_item_settings)
                .icon(R.drawable.ic_drawer_settings).fragment(SettingsFragment.class, null).build());
        // The null check lets the drawer build before feature flags are loaded; the more-apps item
        // is then left out.
        if (AppSession.featureFlags != null && AppSession.featureFlags.enableCrossPromoScreen.get()) {
            items.add(new DrawerListItem.Builder(5).title(R.string.drawer_item_more_apps)
                    .icon(R.drawable.ic_drawer_more_apps).fragment(CrossPromoFragment.class, null).build());
        }
        // Decided when the list is built, so the item only appears or disappears after updateUi
        // triggers a rebuild.
        if (!isPro()) {
            items.add(new DrawerListItem.Builder(4).title(R.string.drawer_item_go_pro)
                    .icon(R.drawable.ic_drawer_go_pro).intent(GoldHelper.createGoldIntent(application, null, "drawer")).build());
        }
        return items;
    }

    /**
     * The heart-rate app keeps no link-share pages of its own: the picture of a shared link is the
     * shared image's own address ("" without an image).
     */
    @Override
    public void getLinkShareUrl(SharingService.LinkShareUrlCallback callback, String imageUrl, String linkShareData) {
        // Answers at once through the callback, with no network request.
        callback.onUrlReceived(imageUrl != null ? imageUrl : "");
    }
}

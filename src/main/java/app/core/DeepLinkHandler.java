/*
 * Acts as the deep-link callback for an HrDeepLinkingActivity. It reports whether the user counts
 * as logged in or should be asked to log in. On each outcome it either forwards to the configured
 * start activity and finishes the current one, or reports the link to PushWoosh tracking. Every
 * check and intent uses the activity given to the constructor.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.dradatro.android.deeplinking.engine.data.DeepLinkScheme;
import com.dradatro.android.heartrate.activities.HrDeepLinkingActivity;

/**
 * Default implementation of a DeepLinkCallback.
 */
public final class DeepLinkHandler implements DeepLinkCallback {

    private static final String LOG_TAG = "DefaultDeepLinkCallb";
    private AppCompatActivity activity;

    /**
     * Constructor to provide activity to use.
     *
     * @param deepLinkingActivity the activity to use for {@link Intent} generation.
     */
    public DeepLinkHandler(HrDeepLinkingActivity deepLinkingActivity) {
        activity = deepLinkingActivity;
    }

    @Override
    public boolean isLoggedIn() {
        // Counts as logged in only when some login is connected and none of the three SSO
        // conditions applies: old device account, changed credentials or account mismatch.
        return UserSession.getInstance().isAnyLoginConnected()
                && !SsoStateChecks.isOldDeviceAccount(activity)
                && !SsoStateChecks.isCredentialsChangedLoginNeeded(activity)
                && !SsoStateChecks.isAccountMismatch(activity);
    }

    @Override
    public boolean shouldAskLogin() {
        // Asks for login when a device account exists that was not just logged out, with the same
        // three SSO exclusions as isLoggedIn.
        return DeviceAccountHandler.getInstance(activity).accountExists()
                && !DeviceAccountHandler.getInstance(activity).hasRecentlyLoggedOut()
                && !SsoStateChecks.isOldDeviceAccount(activity)
                && !SsoStateChecks.isCredentialsChangedLoginNeeded(activity)
                && !SsoStateChecks.isAccountMismatch(activity);
    }

    @Override
    public void onLoginNeeded(String deepLinkUrl) {
        /* forward to the start activity and pass the deep link URL */
        Intent intent = new Intent(activity, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getStartActivityClass());
        // setFlags replaces any existing flags, and CLEAR_TOP with SINGLE_TOP reuses a running
        // start activity instead of stacking another one. The URL reaches the start activity in
        // the open_url extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("open_url", deepLinkUrl);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onHandled(Uri uri, boolean shouldTrackAction) {
        // Nothing is built or sent when tracking is not wanted.
        if (!shouldTrackAction) {
            return;
        }

        try {
            DeepLinkParams params = new DeepLinkParams();
            String hostPrefix = "";
            // Only HTTP, HTTPS and PACKAGE set a scheme. PACKAGE, OTHER and NONE fold the host
            // into the path, so host settings with path /profile gives /settings/profile. HTTP and
            // HTTPS keep just the URI path.
            switch (DeepLinkScheme.parse(activity, uri.getScheme())) {
                case HTTP:
                    params.scheme = "http";
                    break;
                case HTTPS:
                    params.scheme = "https";
                    break;
                case PACKAGE:
                    params.scheme = "android";
                    hostPrefix = TextUtils.isEmpty(uri.getHost()) ? "" : "/" + uri.getHost();
                    break;
                case OTHER:
                case NONE:
                    hostPrefix = TextUtils.isEmpty(uri.getHost()) ? "" : "/" + uri.getHost();
                    break;
                default:
                    break;
            }
            params.path = hostPrefix + uri.getPath();
            String source;
            // Each missing UTM query parameter gets a fixed default: source referral, medium
            // unknown, and campaign, content and term not_set.
            if (uri == null || (source = uri.getQueryParameter("utm_source")) == null) {
                source = "referral";
            }
            params.utmSource = source;
            String medium;
            if (uri == null || (medium = uri.getQueryParameter("utm_medium")) == null) {
                medium = "unknown";
            }
            params.utmMedium = medium;
            String campaign;
            if (uri == null || (campaign = uri.getQueryParameter("utm_campaign")) == null) {
                campaign = "not_set";
            }
            params.utmCampaign = campaign;
            String content;
            if (uri == null || (content = uri.getQueryParameter("utm_content")) == null) {
                content = "not_set";
            }
            params.utmContent = content;
            String term;
            if (uri == null || (term = uri.getQueryParameter("utm_term")) == null) {
                term = "not_set";
            }
            params.utmTerm = term;
            PushWooshHelper.trackExternalLink(activity, params);
        } catch (Exception e) {
            // A failure while building or sending the tracking event is only logged and does not
            // propagate to the caller.
            Logger.withTag(LOG_TAG).log("Error while reporting event after deep link");
        }
    }

    @Override
    public void onUnhandled() {
        Logger.withTag(LOG_TAG).log("onNoDeepLinkFound");
        /* forward to main activity */
        Intent intent = new Intent(activity, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getStartActivityClass());
        // Unlike onLoginNeeded, flags are added rather than set, no URL extra is passed and the
        // transition animation is not suppressed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}

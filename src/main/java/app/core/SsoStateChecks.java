/*
 * Provides static checks that combine three things to classify SSO login situations: the device
 * account state from DeviceAccountHandler, the login state in UserSession, and the access token
 * held in the shared AppSession.settings. Every method except isRemindLaterLoginNeeded may create
 * a default SessionSettings when that shared field is null before reading the token, so calling
 * them can change global state.
 */
package app.core;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Helper class to check the Sso state in specific situations
 */
public final class SsoStateChecks {

    /**
     * True when a device account exists and DeviceAccountHandler does not report a recent logout.
     */
    public static boolean isRemindLaterLoginNeeded(Activity activity) {
        return DeviceAccountHandler.getInstance(activity).accountExists() &&
                !DeviceAccountHandler.getInstance(activity).hasRecentlyLoggedOut();
    }

    /**
     * True only when a login is connected, no access token is stored, and a device account exists
     * whose id does not match the session's user id.
     */
    public static boolean isOldDeviceAccount(Activity activity) {
        UserSession userProfile = UserSession.getInstance();
        if (userProfile.isAnyLoginConnected()) {
            // The default settings are created only inside the logged-in branch, so a logged-out
            // call leaves a null settings field untouched.
            if (AppSession.settings == null) {
                AppSession.settings = new SessionSettings();
            }
            if (TextUtils.isEmpty(AppSession.settings.accessToken.get()) &&
                    DeviceAccountHandler.getInstance(activity).accountExists() &&
                    !DeviceAccountHandler.getInstance(activity).isCurrentUserId(userProfile.userId.get().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a token is stored and a login is connected but no device account exists.
     */
    public static boolean isCredentialsChangedLoginNeeded(Activity activity) {
        if (AppSession.settings == null) {
            AppSession.settings = new SessionSettings();
        }
        return !TextUtils.isEmpty(AppSession.settings.accessToken.get()) &&
                UserSession.getInstance().isAnyLoginConnected() &&
                !DeviceAccountHandler.getInstance(activity).accountExists();
    }

    /**
     * Unlike isOldDeviceAccount, this requires a non-empty token and does not check whether a
     * login is connected. It is true when the device account's id differs from the session user
     * id.
     */
    public static boolean isAccountMismatch(Activity activity) {
        if (AppSession.settings == null) {
            AppSession.settings = new SessionSettings();
        }
        return !TextUtils.isEmpty(AppSession.settings.accessToken.get()) &&
                DeviceAccountHandler.getInstance(activity).accountExists() &&
                !DeviceAccountHandler.getInstance(activity).isCurrentUserId(UserSession.getInstance().userId.get().toString());
    }
}

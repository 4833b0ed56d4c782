/*
 * The two logout paths tear down different amounts of state. logoutUser also removes the device
 * account, disables auto sign-in, calls the server logout and notifies the trackers, while
 * logoutFromActivity only clears the token, cookies, profile and abilities. fetchUserData requests
 * the profile through a MeResponseListener subclass that applies the response first, then
 * refreshes abilities, configuration and UI before calling the caller's callback.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import at.dradatro.server.comm.resources.data.user.MeResponse;

/**
 * Static helpers that end or refresh the signed-in session held by the UserSession singleton.
 */
public class UserHelper {

    /**
     * When no login is connected, it only refreshes the UI and returns false; otherwise it
     * performs the full logout and returns true.
     */
    public static boolean logoutUser(Context context) {
        UserSession session = UserSession.getInstance();

        if (!session.isAnyLoginConnected()) {
            AppEnvironment.getInstance().configuration.updateUi(context);
            return false;
        }

        // FacebookHelper logout runs only when a valid session exists.
        if (UserSession.hasValidSession()) {
            FacebookHelper.getInstance(context).logout();
        }

        // The account is removed before the logout time is recorded, in wall-clock milliseconds.
        DeviceAccountHandler.getInstance(context).removeAccount();
        DeviceAccountHandler.getInstance(context).lastLogoutTime = System.currentTimeMillis();

        SmartLockHelper.setAutoSignInDisabled();

        // The server logout call carries the session token it ends; the token is cleared right
        // after, before the profile reset.
        ServerApi.logout(null);
        ServerApi.setSessionToken(null);
        // The stored token is set to an empty string rather than null.
        AppSession.instance.sessionToken.set("");

        // Profile fields go back to their defaults before flags and abilities are cleared, and
        // only then is the configuration told of the logout.
        session.resetToDefaults();
        session.clearDefaultFlags();
        AbilityManager.getInstance().clearAbilities();

        AppEnvironment.getInstance().configuration.onUserLoggedOut(context);

        // The tracker singleton is created on demand and receives true here, while fetchUserData
        // passes false.
        if (AdjustTracker.instance == null) {
            AdjustTracker.instance = new AdjustTracker();
        }
        AdjustTracker.instance.onUserLoggedOut(true);

        if (AppSession.instance == null) {
            AppSession.instance = new AppState();
        }
        // userLoggedOut is the last session update, after which PushWooshHelper reports the user
        // switch.
        AppSession.instance.userLoggedOut.set(true);
        PushWooshHelper.trackUserSwitch();

        return true;
    }

    /**
     * Logs the user out and removes any web cookies
     */
    public static void logoutFromActivity(Activity activity) {
        // Unlike logoutUser, this keeps the device account and sends no server logout; the session
        // token is cleared only locally.
        UserSession session = UserSession.getInstance();

        if (UserSession.hasValidSession()) {
            FacebookHelper.getInstance(activity).logout();
        }

        ServerApi.setSessionToken(null);
        AppEnvironment.getInstance().configuration.clearCookies();
        session.resetToDefaults();
        session.clearDefaultFlags();
        AbilityManager.getInstance().clearAbilities();

        AppEnvironment.getInstance().configuration.onUserLoggedOut(activity);
    }

    /**
     * Returns with only a log line when no login is connected or the stored token is null or
     * empty.
     */
    public final void fetchUserData(final ContextWrapper context, final RequestCallback callback) {
        UserSession session = UserSession.getInstance();

        if (!session.isAnyLoginConnected()) {
            Logger.tag("SSO UserHelper").warn("UserHelper > User is not logged in!!");
            return;
        }

        String fetchUserDataLog = "fetch user data from server called!";
        fetchUserDataLog += " for id: " + session.userId.get();
        fetchUserDataLog += " email: " + session.email.get();

        Logger.tag("SSO UserHelper").debug(fetchUserDataLog);

        if (AdjustTracker.instance == null) {
            AdjustTracker.instance = new AdjustTracker();
        }
        // This runs before the token check, so it happens even when the fetch is then abandoned.
        AdjustTracker.instance.onUserLoggedOut(false);

        String token = ServerApi.getSessionToken();
        if (token == null || token.length() == 0) {
            Logger.tag("SSO UserHelper").error("UserHelper > Webservice access token is null or empty!!!");

            return;
        }

        // The listener calls super.onSuccess first, so the session is updated, or the mismatch
        // logged, before the follow-up steps. Abilities, configuration and UI are refreshed for
        // any MeResponse, including one that the base listener rejected for a user mismatch.
        ProfileRequest request = new ProfileRequest(null);
        ServerApi.getProfile(request, new MeResponseListener(context) {

            @Override
            public void onSuccess(int statusCode, Object response) {
                super.onSuccess(statusCode, response);

                if (!(response instanceof MeResponse)) {
                    return;
                }

                AbilityManager.getInstance().updateFromResponse((MeResponse) response);
                AppEnvironment.getInstance().configuration.handleUsersMeResponse((MeResponse) response);

                AppEnvironment.getInstance().configuration.updateUi(context);

                // The caller's callback is optional and receives the raw status and response after
                // local state is updated.
                if (callback != null) {
                    callback.onSuccess(statusCode, response);
                }
            }

            @Override
            public void onError(int statusCode, Exception cause, String response) {
                // Errors pass through the base handler, which logs them and may flag a pending
                // update, before reaching the caller.
                super.onError(statusCode, cause, response);
                if (callback != null) {
                    callback.onError(statusCode, cause, response);
                }
            }

        });
    }
}

/*
 * Shared callback for logins through several providers, where subclasses decide how errors are
 * shown, how a response is handled and what happens once login ends. On success it stores the
 * provider's login type in the UserSession singleton, takes the session token from either a v2 or
 * a legacy response, registers a device account if a context was given, and then calls
 * onLoginFinished. On error it maps the HTTP status and the provider to title and message string
 * resources and passes them, with any parsed 403 body, to showLoginError.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.dradatro.android.heartrate.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import org.greenrobot.eventbus.EventBus;

/**
 * generic class for handling login success and failure with different login providers
 */
public abstract class LoginRequestHandler implements RequestCallback {
    /**
     * Checked for null in the constructor, so switching on it in onSuccess and onError never meets
     * a null value.
     */
    private final ServerApi.LoginProvider loginProvider;
    /**
     * May be null; onSuccess then skips adding the device account.
     */
    private final Context         context;

    /**
     * @deprecated passes no login provider and therefore always throws {@link IllegalArgumentException}.
     */
    @Deprecated
    public LoginRequestHandler() {
        this(null, null);
    }

    public LoginRequestHandler(ServerApi.LoginProvider loginProvider, Activity context) {
        if (loginProvider == null) {
            throw new IllegalArgumentException("loginProvider must not be null!");
        }
        if (context == null) {
            Logger.withTag("SSO LV2NL").warn("context is NULL. Device account won't be added. This is okay only if user is already logged in.");
        }

        this.loginProvider = loginProvider;
        this.context = context;
    }

    public abstract void showLoginError(int titleId, int messageId, int statusCode, LoginV2Response response);

    public abstract void handleLoginResponse(LoginV2Response loginV2Response);

    public abstract void onLoginFinished(boolean isRegistration);

    @Override
    public final void onSuccess(int code, Object obj) {
        boolean isRegistration = false;
        UserSession userProfile = UserSession.getInstance();

        // numeric login type stored in the user profile, -1 for an unhandled provider
        int loginType = -1;
        // Dradatro maps to 1, Facebook to 2, Google to 3 and Docomo to 5; Docomo also marks the
        // profile as Docomo-connected.
        switch (loginProvider) {
            case Dradatro:
                loginType = 1;
                break;
            case Facebook:
                loginType = 2;
                break;
            case Docomo:
                loginType = 5;
                userProfile.docomoConnected.set(true);
                break;
            case Google:
                loginType = 3;
                break;
            default:
                break;
        }
        userProfile.loginType.set(loginType);

        if (obj instanceof LoginV2Response) {
            Logger.withTag("SSO LV2NL").info("response instanceof LoginV2Response");

            LoginV2Response loginV2Response = (LoginV2Response) obj;
            // getRegistered returns a Boolean, so a null value counts as not registered.
            isRegistration = loginV2Response.getMe().getRegistered() != null && loginV2Response.getMe().getRegistered();
            // An empty or missing token leaves the current session token in place.
            if (!TextUtils.isEmpty(loginV2Response.getAccessToken()))
                ServerApi.setSessionToken(loginV2Response.getAccessToken());
            handleLoginResponse(loginV2Response);
        } else if (obj instanceof LoginUserResponse) {
            Logger.withTag("SSO LV2NL").info("response instanceof LoginUserResponse");

            LoginUserResponse loginUserResponse = (LoginUserResponse) obj;
            long userId = loginUserResponse.getUserId();
            // The previous id is read before it is overwritten so that a change of account can be
            // detected below.
            long oldUserId = userProfile.userId.get();
            userProfile.userId.set(userId);

            userProfile.userLoginDate.set(System.currentTimeMillis());

            userProfile.uidt.set(loginUserResponse.getUidt());

            if (!TextUtils.isEmpty(loginUserResponse.getAccessToken()))
                ServerApi.setSessionToken(loginUserResponse.getAccessToken());

            // Legacy responses carry no v2 payload, so subclasses receive null here.
            handleLoginResponse(null);

            // The event is posted only when the id changed: old id 7 and new id 42 posts a
            // TimedItem for 42, while logging the same user in again posts nothing.
            if (oldUserId != userId) {
                Logger.withTag("SSO LV2NL").info("oldUserId != newUserId > posting UserChangedEvent!");
                EventBus.getDefault().post(new TimedItem(userId));
            }

            // Default flags are cleared only on the legacy response path.
            userProfile.clearDefaultFlags();
        }

        // The token read here is the one just stored, or the earlier one if the response carried
        // none.
        if (context != null) {
            DeviceAccountHandler.getInstance(context).addAccount(ServerApi.getSessionToken());
        }

        // isRegistration stays false for legacy responses and for any other response type.
        onLoginFinished(isRegistration);
    }

    @Override
    public final void onError(int statusCode, Exception exception, String errorString) {
        // These defaults stand unless a case below replaces them.
        int titleId = R.string.error_login_failed_title;
        int messageId = R.string.network_error_server;
        LoginV2Response errorResponse = new LoginV2Response();
        // Only a 403 body is parsed; other codes get an empty response. A malformed 403 body keeps
        // the empty response.
        if (errorString != null && statusCode == 403) {
            try {
                errorResponse = GsonInstrumentation.fromJson(new Gson(), errorString, LoginV2Response.class);
            } catch (JsonParseException e) {
                Logger.withTag("SSO LV2NL").warn("403 error body could not be parsed.");
            }
        }
        // 402 means bad credentials; 401 and -500 show a generic network error; 403 is a conflict
        // whose wording depends on the provider.
        switch (statusCode) {
            case 402:
                messageId = R.string.invalid_user_or_password;
                break;
            case 401:
            case -500:
                messageId = R.string.network_error;
                break;
            case 403:
                titleId = R.string.error_login_failed_title;

                switch (loginProvider) {
                    case Dradatro:
                        messageId = R.string.user_already_exists;
                        break;
                    case Docomo:
                        titleId = R.string.docomo_connect_error_user_already_connected_title;
                        messageId = R.string.docomo_connect_error_user_already_connected_message;
                        break;
                    default:
                        messageId = R.string.registration_conflicting_user;
                        break;
                }

                break;
            // Other codes keep the defaults, except Docomo, which gets its own unreachable-server
            // strings; the Google case sets the message to the value it already holds.
            default: {
                switch (loginProvider) {
                    case Google:
                        messageId = R.string.network_error_server;
                        break;
                    case Docomo:
                        titleId = R.string.docomo_connect_error_dradatro_unreachable_title;
                        messageId = R.string.docomo_connect_error_dradatro_unreachable_message;
                        break;
                }
            }
        }
        showLoginError(titleId, messageId, statusCode, errorResponse);
    }
}

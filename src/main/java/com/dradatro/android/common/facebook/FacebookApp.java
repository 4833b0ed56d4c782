/*
 * Wraps the Facebook Android SDK for login, permission checks and Graph API calls. A single
 * CallbackManager, created with the instance, receives every login result. authorize and
 * requestExtendedPermission register a callback on it and start the SDK login, and the hosting
 * activity must pass its results to onActivityResult for those callbacks to run. Successful logins
 * go both to the caller's listener and to the FacebookAppInterface, which also turns /me responses
 * into objects, so setFacebookAppInterface must be called before logging in or requesting the
 * profile. Session state is always read from the SDK's current access token, never stored here.
 */
package com.dradatro.android.common.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookFriends;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.FacebookMeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookApp {
    public interface MeResponseListener {
        void onSuccess(FacebookMeResponse facebookMeResponse);

        void onError(int errorCode);
    }

    public interface MyFriendsResponseListener {
        void onSuccess(FacebookFriends facebookFriends);

        void onError(int errorCode);
    }

    /**
     * Error codes handed to listeners; requestUserFriends uses the literals 1001 and 1002, which
     * equal the not-logged-in and internal-error values.
     */
    public static final int STATUS_ABORTED = 1000;
    public static final int STATUS_INTERNAL_ERROR = 1002;
    public static final int STATUS_NOT_LOGGED_IN = 1001;
    private static final String TAG = "FacebookHelper";
    /**
     * The read permissions that authorize asks for on every login.
     */
    public static final List<String> READ_PERMISSIONS = Arrays.asList(new String[]{"public_profile", "email", "user_birthday", "user_friends"});
    public static final List<String> WRITE_PERMISSIONS = Arrays.asList(new String[]{"publish_actions"});
    public static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    public static final String PERMISSION_USER_FRIENDS = "user_friends";
    /**
     * Optional id for app event logging; when it is null or empty, getAppEventLoggingId falls back
     * to appId.
     */
    private String appEventLoggingId;
    private String appId;
    /**
     * Shared by every login flow of this instance; it only delivers results that are passed to it
     * through onActivityResult.
     */
    private final CallbackManager callbackManager;
    private FacebookAppInterface facebookAppInterface;

    public interface AppRequestListener {
        void onError(Exception exception);

        void onSuccess();
    }

    public interface UserFriendsListener {
        void onError(int errorCode, String errorMessage);

        void onSuccess(List<String> friendIds);
    }

    private static final String PATH_ME = "/me";
    private static final String PATH_MY_FRIENDS = "/me/friends";

    /**
     * Initializes the SDK from the application context, then creates the CallbackManager used by
     * all login flows of this instance.
     */
    public FacebookApp(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        this.callbackManager = CallbackManager.Factory.create();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * Returns null instead of throwing when the lookup fails for any reason, such as the package
     * not being installed, and isAppInstalled turns that into false.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, 128);
        } catch (Exception e) {
            return null;
        }
    }

    public void setFacebookAppInterface(FacebookAppInterface facebookAppInterface) {
        this.facebookAppInterface = facebookAppInterface;
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Always logs out first, so a fresh login with READ_PERMISSIONS starts even when a session
     * exists. The callback is registered before the login starts, and its result arrives later
     * through onActivityResult. A cancel reports failure with the cancel flag true and no
     * exception, and errors are also reported to the FacebookAppInterface. enableAutoSharing runs
     * right after the login is started, before its outcome is known, and like the error path it
     * needs facebookAppInterface to be set.
     */
    public void authorize(Activity activity, FacebookLoginListener facebookLoginListener) {
        logout();
        FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                FacebookApp.this.onLoginSuccess(accessToken);
                facebookLoginListener.onLoginSucceeded(accessToken.getToken(), accessToken.getExpires().getTime());
            }

            @Override
            public void onCancel() {
                facebookLoginListener.onLoginFailed(true, null);
            }

            @Override
            public void onError(FacebookException facebookException) {
                FacebookApp.this.facebookAppInterface.reportFacebookAppRequestPermissionExceiption(facebookException);
                facebookLoginListener.onLoginFailed(false, facebookException);
            }
        };
        LoginManager.getInstance().registerCallback(this.callbackManager, loginCallback);
        LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);
        this.facebookAppInterface.enableAutoSharing();
    }

    /**
     * Passes the token string and its expiry, in milliseconds since the epoch, to the
     * FacebookAppInterface.
     */
    private void onLoginSuccess(AccessToken accessToken) {
        this.facebookAppInterface.onLoginSuceeded(accessToken.getToken(), accessToken.getExpires().getTime());
    }

    public void requestExtendedPermission(Activity activity, String permission, FacebookLoginListener facebookLoginListener) {
        requestExtendedPermission(activity, permission, false, facebookLoginListener);
    }

    /**
     * Requests one extra permission without logging out first, and the result flows through the
     * same callback scheme as authorize. With asReadPermission false, as in the three-argument
     * overload, the permission is requested for publishing, for example
     * PERMISSION_PUBLISH_ACTIONS.
     */
    public void requestExtendedPermission(Activity activity, String permission, boolean asReadPermission, FacebookLoginListener facebookLoginListener) {
        FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                FacebookApp.this.onLoginSuccess(accessToken);
                facebookLoginListener.onLoginSucceeded(accessToken.getToken(), accessToken.getExpires().getTime());
            }

            @Override
            public void onCancel() {
                facebookLoginListener.onLoginFailed(true, null);
            }

            @Override
            public void onError(FacebookException facebookException) {
                FacebookApp.this.facebookAppInterface.reportFacebookAppRequestPermissionExceiption(facebookException);
                facebookLoginListener.onLoginFailed(false, facebookException);
            }
        };
        LoginManager.getInstance().registerCallback(this.callbackManager, loginCallback);
        if (asReadPermission) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(new String[]{permission}));
            return;
        }
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(new String[]{permission}));
    }

    /**
     * Exceptions from event logging are swallowed, so these lifecycle calls never fail because of
     * it.
     */
    public void onResume(Activity activity) {
        try {
            AppEventsLogger.activateApp(activity, getAppEventLoggingId());
        } catch (Exception e) {
        }
    }

    public void onPause(Activity activity) {
        try {
            AppEventsLogger.deactivateApp(activity, getAppEventLoggingId());
        } catch (Exception e) {
        }
    }

    /**
     * Returns false without a valid session, even if an expired token lists the permission.
     */
    public boolean hasPermission(String permission) {
        if (!hasValidSession()) {
            return false;
        }
        return AccessToken.getCurrentAccessToken().getPermissions().contains(permission);
    }

    public boolean hasPermissions(List<String> permissions) {
        if (!hasValidSession()) {
            return false;
        }
        // An empty list counts as granted as long as the session is valid.
        return isSubsetOf(permissions, AccessToken.getCurrentAccessToken().getPermissions());
    }

    @Deprecated
    public boolean hasValidSession(Context context) {
        return hasValidSession();
    }

    /**
     * Valid means a current token exists and now is not after its expiry, so a token expiring at
     * exactly this moment still counts as valid.
     */
    public boolean hasValidSession() {
        if (AccessToken.getCurrentAccessToken() != null && !new Date().after(AccessToken.getCurrentAccessToken().getExpires())) {
            return true;
        }
        return false;
    }

    public String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            return token.getToken();
        }
        return null;
    }

    public long getTokenExpiration() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            return token.getExpires().getTime();
        }
        // Returns -1 when there is no current token; the expiry itself is not checked here.
        return -1;
    }

    /**
     * Must be called from the hosting activity's onActivityResult, or no login callback registered
     * here ever runs.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks only that a token exists, not that it is unexpired. Every failure goes to onError: -1
     * for no token, an unusable body or a parse exception, and otherwise the Graph error code. The
     * FacebookAppInterface converts the raw body into a FacebookMeResponse, so it must be set
     * before the response arrives.
     */
    public void requestMe(final MeResponseListener meResponseListener) {
        if (meResponseListener == null) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            meResponseListener.onError(-1);
            return;
        }
        Bundle bundle = new Bundle();
        // Requests only these profile fields from /me.
        bundle.putString("fields", "id,about,birthday,email,first_name,gender,last_name");
        GraphRequest.Callback meCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                if (graphResponse.getError() != null) {
                    FacebookRequestError facebookRequestError = graphResponse.getError();
                    facebookRequestError.getErrorMessage();
                    meResponseListener.onError(graphResponse.getError().getErrorCode());
                    return;
                }
                try {
                    String responseBody = graphResponse.getRawResponse();
                    FacebookMeResponse facebookMeResponse = FacebookApp.this.facebookAppInterface.toJson(responseBody, FacebookMeResponse.class);
                    if (facebookMeResponse == null) {
                        meResponseListener.onError(-1);
                        return;
                    }
                    meResponseListener.onSuccess(facebookMeResponse);
                } catch (Exception e) {
                    e.getMessage();
                    meResponseListener.onError(-1);
                }
            }
        };
        new GraphRequest(token, PATH_ME, bundle, HttpMethod.GET, meCallback).executeAsync();
    }

    public String getUserId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            return token.getUserId();
        }
        return null;
    }

    @Deprecated
    public void publishAppInstall(Activity activity) {
        onResume(activity);
    }

    private String getAppId(Context context) {
        return this.appId;
    }

    /**
     * Returns true when every requested permission is granted. For example, [email, user_friends]
     * checked against {email} fails at user_friends, and an empty list returns true.
     */
    private boolean isSubsetOf(List<String> permissions, Set<String> grantedPermissions) {
        for (String permission : permissions) {
            if (!grantedPermissions.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports 1001 without a valid session, before any request is made. The response is read
     * either as a top-level array or as the array under data. JSONObject.getJSONArray throws when
     * data is missing, and getString throws when an entry has no id; either case turns the whole
     * call into onError(1002). Empty ids are skipped, and limit is sent to the Graph API as the
     * limit parameter.
     */
    public void requestUserFriends(final UserFriendsListener userFriendsListener, int limit) {
        if (!hasValidSession()) {
            userFriendsListener.onError(1001, null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("limit", limit);
        GraphRequest.Callback friendsCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                if (graphResponse.getError() != null) {
                    userFriendsListener.onError(graphResponse.getError().getErrorCode(), graphResponse.getError().getErrorMessage());
                    return;
                }
                try {
                    JSONArray friends = new JSONArray();
                    if (graphResponse.getJSONArray() != null) {
                        friends = graphResponse.getJSONArray();
                    } else {
                        if (!(graphResponse.getJSONObject() == null || graphResponse.getJSONObject().getJSONArray("data") == null)) {
                            friends = graphResponse.getJSONObject().getJSONArray("data");
                        }
                    }
                    List friendIds = new ArrayList(friends.length());
                    for (int i = 0; i < friends.length(); i++) {
                        String friendId = friends.getJSONObject(i).getString("id");
                        if (!TextUtils.isEmpty(friendId)) {
                            friendIds.add(friendId);
                        }
                    }
                    userFriendsListener.onSuccess(friendIds);
                } catch (JSONException e) {
                    userFriendsListener.onError(1002, null);
                }
            }
        };
        new GraphRequest(AccessToken.getCurrentAccessToken(), PATH_MY_FRIENDS, bundle, HttpMethod.GET, friendsCallback).executeAsync();
    }

    /**
     * Falls back to appId when no separate logging id is set or when it is empty.
     */
    private String getAppEventLoggingId() {
        if (TextUtils.isEmpty(this.appEventLoggingId)) {
            return this.appId;
        }
        return this.appEventLoggingId;
    }

    public void setAppEventLoggingId(String appEventLoggingId) {
        this.appEventLoggingId = appEventLoggingId;
    }
}

package com.dradatro.android.common.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginClient;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookFriends;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.FacebookMeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import app.core.AppEventLogger;
import app.core.CallbackManagerImpl;
import app.core.CallbackManager;
import app.core.FacebookInitializer;
import app.core.FacebookRequestError;
import app.core.GraphResponse;
import app.core.HttpMethod;
import app.core.LoginCallback;
import app.core.LoginHelper;
import app.core.PermissionsState;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookApp {
    public interface MeResponseListener {
        void onSuccess(FacebookMeResponse facebookMeResponse);

        void onError(int i);
    }

    public interface MyFriendsResponseListener {
        void onSuccess(FacebookFriends facebookFriends);

        void onError(int i);
    }

    public static final int STATUS_ABORTED = 1000;
    public static final int STATUS_INTERNAL_ERROR = 1002;
    public static final int STATUS_NOT_LOGGED_IN = 1001;
    private static final String TAG = "FacebookHelper";
    public static final List<String> READ_PERMISSIONS = Arrays.asList(new String[]{"public_profile", "email", "user_birthday", "user_friends"});
    public static final List<String> WRITE_PERMISSIONS = Arrays.asList(new String[]{"publish_actions"});
    public static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    public static final String PERMISSION_USER_FRIENDS = "user_friends";
    private String appEventLoggingId;
    private String appId;
    private final CallbackManager callbackManager;
    private FacebookAppInterface facebookAppInterface;

    public interface AppRequestListener {
        void onError(Exception exception);

        void onSuccess();
    }

    public interface UserFriendsListener {
        void onError(int i, String str);

        void onSuccess(List<String> list);
    }

    private static final String PATH_ME = "/me";
    private static final String PATH_MY_FRIENDS = "/me/friends";

    public FacebookApp(Context context) {
        FacebookInitializer.initialize(context.getApplicationContext());
        this.callbackManager = new CallbackManagerImpl();
    }

    public static boolean isAppInstalled(Context context, String str) {
        return getPackageInfo(context, str) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String str) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(str, 128);
        } catch (Exception e) {
            return null;
        }
    }

    public void setFacebookAppInterface(FacebookAppInterface facebookAppInterface) {
        this.facebookAppInterface = facebookAppInterface;
    }

    public void logout() {
        LoginHelper.getInstance();
        LoginHelper.clearSession();
    }

    public void setAppId(String str) {
        this.appId = str;
    }

    public void authorize(Activity activity, FacebookLoginListener facebookLoginListener) {
        logout();
        LoginCallback loginCallback = new LoginCallback<PermissionsState>() {
            @Override
            public void onSuccess(PermissionsState permissionsState) {
                AccessToken accessToken = permissionsState.accessToken;
                FacebookApp.this.onLoginSuccess(accessToken);
                facebookLoginListener.onLoginSucceeded(accessToken.ˊ, accessToken.ॱ.getTime());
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
        LoginHelper.getInstance().registerCallback(this.callbackManager, loginCallback);
        LoginHelper instance = LoginHelper.getInstance();
        List list = READ_PERMISSIONS;
        LoginHelper.validateReadPermissions(list);
        LoginClient.Request createRequest = instance.createRequest(list);
        instance.logIn(new LoginHelper.ActivityStarter(activity), createRequest);
        this.facebookAppInterface.enableAutoSharing();
    }

    private void onLoginSuccess(AccessToken accessToken) {
        this.facebookAppInterface.onLoginSuceeded(accessToken.ˊ, accessToken.ॱ.getTime());
    }

    public void requestExtendedPermission(Activity activity, String str, FacebookLoginListener facebookLoginListener) {
        requestExtendedPermission(activity, str, false, facebookLoginListener);
    }

    public void requestExtendedPermission(Activity activity, String str, boolean z, FacebookLoginListener facebookLoginListener) {
        LoginCallback loginCallback = new LoginCallback<PermissionsState>() {
            @Override
            public void onSuccess(PermissionsState permissionsState) {
                AccessToken accessToken = permissionsState.accessToken;
                FacebookApp.this.onLoginSuccess(accessToken);
                facebookLoginListener.onLoginSucceeded(accessToken.ˊ, accessToken.ॱ.getTime());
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
        LoginHelper.getInstance().registerCallback(this.callbackManager, loginCallback);
        if (z) {
            LoginHelper instance = LoginHelper.getInstance();
            List asList = Arrays.asList(new String[]{str});
            LoginHelper.validateReadPermissions(asList);
            LoginClient.Request createRequest = instance.createRequest(asList);
            instance.logIn(new LoginHelper.ActivityStarter(activity), createRequest);
            return;
        }
        LoginHelper instance2 = LoginHelper.getInstance();
        List asList2 = Arrays.asList(new String[]{str});
        LoginHelper.validateWritePermissions(asList2);
        LoginClient.Request createRequest2 = instance2.createRequest(asList2);
        instance2.logIn(new LoginHelper.ActivityStarter(activity), createRequest2);
    }

    public void onResume(Activity activity) {
        try {
            AppEventLogger.activateApp(activity, getAppEventLoggingId());
        } catch (Exception e) {
        }
    }

    public void onPause(Activity activity) {
        try {
            AppEventLogger.deactivateApp(activity, getAppEventLoggingId());
        } catch (Exception e) {
        }
    }

    public boolean hasPermission(String str) {
        if (!hasValidSession()) {
            return false;
        }
        return AccessToken.ˋ().ˎ.contains(str);
    }

    public boolean hasPermissions(List<String> list) {
        if (!hasValidSession()) {
            return false;
        }
        return isSubsetOf(list, AccessToken.ˋ().ˎ);
    }

    @Deprecated
    public boolean hasValidSession(Context context) {
        return hasValidSession();
    }

    public boolean hasValidSession() {
        if (AccessToken.ˋ() != null && !new Date().after(AccessToken.ˋ().ॱ)) {
            return true;
        }
        return false;
    }

    public String getToken() {
        AccessToken token = AccessToken.ˋ();
        if (token != null) {
            return token.ˊ;
        }
        return null;
    }

    public long getTokenExpiration() {
        AccessToken token = AccessToken.ˋ();
        if (token != null) {
            return token.ॱ.getTime();
        }
        return -1;
    }

    public void onActivityResult(Activity activity, int i, int i2, Intent intent) {
        this.callbackManager.onActivityResult(i, i2, intent);
    }

    public void requestMe(final MeResponseListener meResponseListener) {
        if (meResponseListener == null) {
            return;
        }
        AccessToken token = AccessToken.ˋ();
        if (token == null) {
            meResponseListener.onError(-1);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,about,birthday,email,first_name,gender,last_name");
        GraphRequest.Callback meCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                if (graphResponse.ˊ != null) {
                    FacebookRequestError facebookRequestError = graphResponse.ˊ;
                    if (facebookRequestError.ˏ == null) {
                        facebookRequestError.ʻ.getLocalizedMessage();
                    }
                    meResponseListener.onError(graphResponse.ˊ.ˊ);
                    return;
                }
                try {
                    String responseBody = graphResponse.ˏ;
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
        new GraphRequest(token, PATH_ME, bundle, HttpMethod.GET, meCallback).ˋ();
    }

    public String getUserId() {
        AccessToken token = AccessToken.ˋ();
        if (token != null) {
            return token.ᐝ;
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

    private boolean isSubsetOf(List<String> list, Set<String> set) {
        for (String permission : list) {
            if (!set.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    public void requestUserFriends(final UserFriendsListener userFriendsListener, int i) {
        if (!hasValidSession()) {
            userFriendsListener.onError(1001, null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("limit", i);
        GraphRequest.Callback friendsCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                if (graphResponse.ˊ != null) {
                    userFriendsListener.onError(graphResponse.ˊ.ˊ, graphResponse.ˊ.ʽ);
                    return;
                }
                try {
                    JSONArray jSONArray = new JSONArray();
                    if (graphResponse.ˎ != null) {
                        jSONArray = graphResponse.ˎ;
                    } else {
                        if (!(graphResponse.ॱ == null || graphResponse.ॱ.getJSONArray("data") == null)) {
                            jSONArray = graphResponse.ॱ.getJSONArray("data");
                        }
                    }
                    List arrayList = new ArrayList(jSONArray.length());
                    for (int i = 0; i < jSONArray.length(); i++) {
                        String string = jSONArray.getJSONObject(i).getString("id");
                        if (!TextUtils.isEmpty(string)) {
                            arrayList.add(string);
                        }
                    }
                    userFriendsListener.onSuccess(arrayList);
                } catch (JSONException e) {
                    userFriendsListener.onError(1002, null);
                }
            }
        };
        new GraphRequest(AccessToken.ˋ(), PATH_MY_FRIENDS, bundle, HttpMethod.GET, friendsCallback).ˋ();
    }

    private String getAppEventLoggingId() {
        if (TextUtils.isEmpty(this.appEventLoggingId)) {
            return this.appId;
        }
        return this.appEventLoggingId;
    }

    public void setAppEventLoggingId(String str) {
        this.appEventLoggingId = str;
    }
}

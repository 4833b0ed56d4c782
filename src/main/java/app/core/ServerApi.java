/*
 * Static client for the app's REST backend. init must run first: it records the app key, version,
 * salt, device data and base URL that buildHeaders stamps on each call, together with a SHA-1 auth
 * token over the key, the salt and the current time. Each public call builds the headers, lets a
 * request object's Converter create the body, and enqueues an HttpRequest on RequestQueue, in most
 * cases serialized to JSON by buildRequest. Its callback parses the reply with the same Converter
 * and reports to the caller. A session token stored through setSessionToken adds a bearer header,
 * and a successful logout clears it.
 */
package app.core;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import at.dradatro.server.comm.resources.data.apps.MeResponse;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.settings.AppSettings;
import at.dradatro.server.comm.resources.data.user.UploadAvatarRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import static app.core.ApiPath.*;

/**
 * All state is static, so values set by init, setSessionToken and the mode setters apply to every
 * request built afterwards.
 */
@SuppressWarnings("deprecation")
public final class ServerApi {

    /**
     * Formats X-Date and the time part of the auth token. init switches it to UTC.
     */
    private static final DateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
    private static final DateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Sent as X-App-Key and hashed into the auth token. It stays empty until init sets it from the
     * package name or the APP_KEY meta-data.
     */
    private static String appKey = "";
    /**
     * Mixed into the SHA-1 auth token in buildHeaders; it is not put into any header itself.
     */
    private static String authSalt = "";
    /**
     * Filled by init from the telephony device id when permitted, or by setDeviceToken. It is sent
     * as X-Device-Token only while it is non-null.
     */
    private static String deviceToken = "";
    private static String deviceVendor = "";
    private static String deviceName = "";
    private static String deviceFirmware = "";
    private static String appVersion = "";
    private static String screenPixels = "";
    /**
     * Read in buildHeaders as name, MCC and MNC, and used only when it holds at least three
     * entries.
     */
    private static String[] carrierInfo = new String[]{};
    /**
     * Prefix put in front of every formatted ApiPath. isApiUrl also matches URLs against it.
     */
    private static String baseUrl = "";
    /**
     * Null means logged out. setSessionToken stores null for an empty string, so no Authorization
     * header is sent in that case.
     */
    private static String sessionToken = null;

    private static ApiService session = null;

    /**
     * Registered with RequestQueue in init. When the queue goes idle, it drops the cached session
     * object.
     */
    private static final RequestQueue.IdleListener resetCallback = new RequestQueue.IdleListener() {
        @Override
        public void onIdle() {
            if (session != null) {
                session = null;
            }
        }
    };

    private static AtomicBoolean loginInProgress = new AtomicBoolean(false);
    private static AtomicBoolean hrListSyncing = new AtomicBoolean(false);
    private static AtomicBoolean refreshInProgress = new AtomicBoolean(false);

    static boolean logging = true;
    /**
     * X-App-Info is added only while testMode is true and productionMode is false.
     */
    private static boolean testMode = false;
    private static boolean productionMode = true;

    /**
     * loginWithProvider maps each value to the provider segment of LOGIN_V2; for example, Google
     * becomes google_plus.
     */
    public enum LoginProvider {
        Dradatro, Facebook, Google, Docomo, Jawbone
    }

    /**
     * Created lazily by getSha1Digest and then reused. Each use goes through the synchronized
     * sha1Hex.
     */
    private static MessageDigest sha1Digest = null;
    // promo redemption status codes that are reported as errors
    static final Integer[] promoErrorCodes = {1, 2, 3};

    /**
     * Must run before any request. Until it does, the header values are empty strings and baseUrl
     * is empty, so request URLs consist only of the formatted path.
     */
    public static void init(Application application, String baseUrl, String authSalt,
                            String deviceVendor, String deviceName, String deviceFirmware, String[] carrierInfo, String screenPixels) {

        // The queue is initialized before the idle listener is attached to it.
        RequestQueue.init(application);
        RequestQueue.setIdleListener(resetCallback);

        try {
            appKey = application.getApplicationInfo().packageName;
            appVersion = application.getPackageManager().getPackageInfo(appKey, PackageManager.GET_META_DATA).versionName;
            // Strips a build tag, so a versionName of 1.4.2@77 is sent as 1.4.2.
            if (appVersion.contains("@")) {
                appVersion = appVersion.substring(0, appVersion.indexOf("@"));
            }
            // An APP_KEY entry in the manifest meta-data replaces the package name as the app key.
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data block, bundle is null and the package name is kept.
            Bundle bundle = appInfo.metaData;
            String apiAppKey = bundle != null ? bundle.getString("APP_KEY") : null;
            if (apiAppKey != null) {
                appKey = apiAppKey;
            }
            // For example, a key a.b.app.withSuffix.debug becomes a.b.app.
            if (appKey.contains(".withSuffix")) {
                appKey = appKey.substring(0, appKey.indexOf(".withSuffix"));
            }
            // This assignment sits inside the try block. If a package lookup fails first, the salt
            // is not stored and keeps its previous value.
            ServerApi.authSalt = authSalt;
        } catch (IndexOutOfBoundsException | PackageManager.NameNotFoundException ignored) {
        }

        // The device id is read only when READ_PHONE_STATE is granted. Otherwise deviceToken keeps
        // whatever value it had.
        if (application.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            deviceToken = telephonyManager.getDeviceId();
        }

        ServerApi.deviceVendor = deviceVendor;
        ServerApi.deviceName = deviceName;
        ServerApi.deviceFirmware = deviceFirmware;
        ServerApi.carrierInfo = carrierInfo;
        ServerApi.screenPixels = screenPixels;
        ServerApi.baseUrl = baseUrl;
        // Both formats print UTC, so X-Date and the auth token do not depend on the device's time
        // zone.
        dotDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dashDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Replaces any id that init read. Passing null drops X-Device-Token from later requests.
     */
    public static void setDeviceToken(String token) {
        deviceToken = token;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    /** The app key init found (the package name or the APP_KEY meta-data). */
    public static String getAppKey() {
        return appKey;
    }

    /**
     * logout calls this with null after a successful reply.
     */
    public static void setSessionToken(String sessionToken) {
        if (sessionToken == null || sessionToken.equals("")) {
            ServerApi.sessionToken = null;
        } else {
            ServerApi.sessionToken = sessionToken;
        }
    }

    /**
     * Builds a new table on each call. Most callers then add a JSON content-type before building
     * the request.
     */
    private static Hashtable<String, String> buildHeaders() {

        // One Date feeds both X-Date and the token, so the two always carry the same second.
        Date currentTime = new Date();
        Hashtable<String, String> headers = new Hashtable<>();

        headers.put("X-App-Key", appKey);
        headers.put("X-App-Version", appVersion);
        headers.put("X-Date", dotDateFormat.format(currentTime));
        // The token is the lowercase hex SHA-1 of --key--salt--date--, where the date uses the
        // yyyy.MM.dd HH:mm:ss pattern in UTC.
        String authToken = sha1Hex("--" + appKey + "--" + authSalt + "--" + dotDateFormat.format(currentTime) + "--");
        headers.put("X-Auth-Token", authToken);
        headers.put("X-Device-Vendor", deviceVendor);
        headers.put("X-Device-Name", deviceName);
        headers.put("X-Device-Firmware", deviceFirmware);

        String carrierString = "";
        // With {"Net", "232", "01"} this gives Net;MCC=232;MNC=01, and an empty MCC gives
        // Net;MNC=01. A null array or one with fewer than three entries sends an empty X-Carrier.
        if (carrierInfo != null && carrierInfo.length >= 3) {
            StringBuilder bldr = new StringBuilder();
            bldr.append(carrierInfo[0]);
            if (carrierInfo[1].length() > 0) {
                bldr.append(";MCC=");
                bldr.append(carrierInfo[1]);
            }
            if (carrierInfo[2].length() > 0) {
                bldr.append(";MNC=");
                bldr.append(carrierInfo[2]);
            }
            carrierString = bldr.toString();
        }
        headers.put("X-Carrier", carrierString);

        headers.put("X-Screen-Pixels", screenPixels);
        // The language is lowercased and the country uppercased under US rules. English in Austria
        // gives en-AT, and a locale without a country gives en-.
        headers.put("X-Locale", Locale.getDefault().getLanguage().toLowerCase( Locale.US) + "-" + Locale.getDefault().getCountry().toUpperCase(Locale.US));

        if (testMode && !productionMode) {
            headers.put("X-App-Info", "Cr4cked");
        }

        if (deviceToken != null) {
            headers.put("X-Device-Token", deviceToken);
        }

        // The session token issued at login goes with every call while the user is logged in.
        if (sessionToken != null) {
            headers.put("Authorization", "Bearer " + sessionToken);
        }

        return headers;
    }


    /**
     * Synchronized because the cached MessageDigest is shared: reset, update and digest from two
     * threads must not interleave.
     */
    private static synchronized String sha1Hex(String clearString) {
        try {
            byte[] buffer = clearString.getBytes("UTF8");
            getSha1Digest().reset();
            getSha1Digest().update(buffer);
            byte[] digest = getSha1Digest().digest();
            if (digest == null) {
                return null;
            }

            // lowercase hex, high nibble first
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two hex digits, high nibble first, so 0xA3 yields a and then
                // 3. The 0x0F mask removes the sign bits a negative byte carries after widening.
                int halfbyte = (digest[i] >>> 4) & 0x0F;
                int two_halfs = 0;
                // The do-while runs twice, with two_halfs at 0 and 1. The second pass prints the
                // low nibble set at the end of the first pass.
                do {
                    if ((0 <= halfbyte) && (halfbyte <= 9))
                        hexString.append((char) ('0' + halfbyte));
                    else
                        hexString.append((char) ('a' + (halfbyte - 10)));
                    halfbyte = digest[i] & 0x0F;
                } while (two_halfs++ < 1);
            }
            return hexString.toString();
        } catch (UnsupportedEncodingException ignored) {
        }
        return "";
    }

    /**
     * A null request returns without enqueuing anything, and the callback is never called.
     */
    public static void registerUser(final RegisterRequest registerRequest, final RegisterCallback Callback) {
        if (registerRequest == null) return;
        final Object requestObj = registerRequest.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(buildRequest(requestObj, REGISTER, null, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        RegisterUserResponse server_response = (RegisterUserResponse) registerRequest.parse(response);
                        // An empty or unparseable body reaches this method as an HTTP success but
                        // is reported as error -9.
                        if (server_response == null) {
                            Callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                        } else {
                            Callback.onSuccess(status, server_response);
                        }
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        Callback.onError(status, exception, response);
                    }

                }));
    }

    /**
     * request takes precedence over fbRequest. If both are null, nothing is sent and the handler
     * is never called.
     */
    public static void loginUser(final LoginUserRequest2 request, final LegacyLoginRequest fbRequest, final RequestCallback handler) {
        if (request != null) {
            Object requestObj = request.createRequest();

            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            RequestQueue.enqueue(buildRequest(requestObj, LOGIN, null, "POST", headers,
                    new LoginUserCallback(handler, request)));
        } else if (fbRequest != null) {
            Object requestObj = fbRequest.createRequest();

            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            // This branch posts to LOGIN_FB instead of LOGIN, and LegacyLoginCallback parses the
            // reply.
            RequestQueue.enqueue(buildRequest(requestObj, LOGIN_FB, null, "POST", headers,
                    new LegacyLoginCallback(handler, fbRequest)));

        }
    }

    /**
     * requestV2 both builds the body and parses the LoginV2Response.
     */
    public static void loginWithProvider(LoginProvider provider, final Converter requestV2, final RequestCallback handler) {
        Object requestObj = requestV2.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        String providerName = null;
        // A null provider throws NullPointerException at this switch, before anything is enqueued.
        switch (provider) {
            case Facebook:
                providerName = "facebook";
                break;
            case Google:
                providerName = "google_plus";
                break;
            case Dradatro:
                providerName = "dradatro";
                break;
            case Jawbone:
                providerName = "jawbone";
                break;
            case Docomo:
                providerName = "docomo";
                break;
        }

        // The provider name is passed as the URL parameter of LOGIN_V2; for example, Facebook
        // gives facebook.
        RequestQueue.enqueue(buildRequest(requestObj, LOGIN_V2, new String[]{providerName}, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        LoginV2Response server_response = (LoginV2Response) requestV2.parse(response);
                        if (server_response == null) {
                            handler.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                        } else {
                            handler.onSuccess(status, server_response);
                        }
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        handler.onError(status, exception, response);
                    }

                }));
    }

    /**
     * Unlike most calls here, a null parse result is passed to onSuccess instead of being turned
     * into error -9.
     */
    public static void getProfile(final ProfileRequest request, final RequestCallback listener) {
        Object requestObj = request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(buildRequest(requestObj, USER_ME, null, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        Object server_response = request.parse(response);
                        listener.onSuccess(status, server_response);
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        listener.onError(status, exception, response);
                    }

                }));
    }

    public static void deleteAccount(DeleteAccountRequest request, final RequestCallback callback) {
        Object requestObj = request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(buildRequest(requestObj, RESET_PASSWORD, null, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        // The response body is discarded, and the caller receives null as the
                        // payload.
                        callback.onSuccess(status, null);
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeaders) {
                        callback.onError(status, exception, response);

                    }

                }));

    }

    public static void deleteUser(Converter request, final RequestCallback callback) {
        Object requestObj = request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        // requestObj must be a UserData because its id goes into the USER path. Any other type
        // throws ClassCastException before the request is enqueued.
        RequestQueue.enqueue(buildRequest(requestObj, USER, new String[]{String.valueOf(((UserData) requestObj).getId())}, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        callback.onSuccess(status, null);
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        callback.onError(status, exception, response);
                    }

                }));
    }

    /**
     * A GET with no body, so it builds the HttpRequest directly instead of going through
     * buildRequest. The request object is used only to parse the reply.
     */
    public static void getAppSettings(final AppSettingsRequest request, final AppSettingsListener listener) {

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(new HttpRequest(baseUrl + ApiPath.format(SETTINGS_APPS, null), "GET", headers, null, new ResponseCallback() {

            @Override
            public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                AppSettings server_response = (AppSettings) request.parse(response);
                // A null parse result becomes error -9 instead of a null payload.
                if (server_response == null) {
                    listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                } else {
                    listener.onSuccess(status, (AppSettings) request.parse(response));
                }
            }

            @Override
            public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                listener.onError(status, exception, response);

            }

        }
        ));
    }

    /**
     * Sent with no body. buildHeaders still attaches the current bearer token.
     */
    public static void logout(final RequestCallback callback) {

        RequestQueue.enqueue(buildRequest(null, LOGOUT, null, "POST", buildHeaders(),
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        // Only a successful reply clears the stored session token.
                        ServerApi.setSessionToken(null);
                        if (callback != null) {
                            callback.onSuccess(status, response);
                        }
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeaders) {
                        // A failure is also reported through onSuccess, with the failure status
                        // and body, and the stored token is kept.
                        if (callback != null) {
                            callback.onSuccess(status, response);
                        }
                    }
                }));
    }

    /**
     * The request object must produce a RedeemPromoCodeRequest. RedeemPromoCallback turns status
     * codes listed in promoErrorCodes into errors.
     */
    public static void redeemPromoCode(RedeemPromoRequest request, final RequestCallback handler) {
        RedeemPromoCodeRequest requestObj = (RedeemPromoCodeRequest) request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(buildRequest(requestObj, PROMOTION_REDEEM_CODE, null, "POST", headers,
                new RedeemPromoCallback(request, handler)));
    }

    /**
     * Sent as multipart to the USER_AVATAR path for userId. The request object's file goes in part
     * avatar as image/jpeg, with no extra form fields and no JSON content-type header.
     */
    public static void uploadAvatar(long userId, final AvatarUploadRequest request, final AvatarUploadCallback callback) {
        UploadAvatarRequest avatarRequest = (UploadAvatarRequest) request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        String url = baseUrl + ApiPath.format(USER_AVATAR, new String[]{String.valueOf(userId)});

        Hashtable<String, String> postParams = new Hashtable<>();

        RequestQueue.enqueue(new PostRequest(url, "avatar", "image/jpeg", headers, postParams,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        callback.onSuccess(status, request.parse(response));
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        callback.onError(status, exception, response);

                    }

                }, Uri.fromFile(avatarRequest.getFile())));

    }

    /**
     * Shared by the JSON calls. It serializes the body, joins baseUrl with the formatted path, and
     * wraps everything in an HttpRequest.
     */
    private static HttpRequest buildRequest(Object requestObj, ApiPath path,
                                            String[] urlParams, String httpMethod, Hashtable<String, String> headers, ResponseCallback callback) {

        // With no request object, the body stays an empty string, as it does for logout.
        String data = "";
        if (requestObj != null) {
            GsonBuilder gsonb = new GsonBuilder();
            // HTML escaping is off, so characters such as < > = & stay literal in the JSON instead
            // of becoming unicode escapes.
            gsonb.disableHtmlEscaping();
            Gson gson = gsonb.create();
            data = (gson instanceof Gson) ? GsonInstrumentation.toJson(gson, requestObj) : gson.toJson(requestObj);
        }

        String uri = baseUrl + ApiPath.format(path, urlParams);

        return new HttpRequest(uri, httpMethod, headers, data, callback);
    }

    public static void checkUserExists(final CheckUserExistRequest2 request, final CheckUserExistCallback callback) {
        Object requestObj = request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        // Same pattern as registerUser: an unparseable reply becomes error -9, and HTTP failures
        // pass through.
        RequestQueue.enqueue(buildRequest(requestObj, AUTH_CHECK_USER_EXISTS, null, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        CheckUserExistResponse server_response = (CheckUserExistResponse) request.parse(response);
                        if (server_response == null) {
                            callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                        } else {
                            callback.onSuccess(status, server_response);
                        }
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        callback.onError(status, exception, response);
                    }

                }));
    }

    public static void setTestMode(boolean isTesting) {
        testMode = isTesting;
    }

    /**
     * Works together with setTestMode to decide whether buildHeaders adds X-App-Info.
     */
    public static void setProductionMode(boolean mode) {
        productionMode = mode;
    }

    /**
     * A GET to APPS_ME with no body. The request object is used only to parse the MeResponse.
     */
    public static void getCurrentUser(final CurrentUserRequest request, final RequestCallback listener) {

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(new HttpRequest(baseUrl + ApiPath.format(APPS_ME, null), "GET", headers, null, new ResponseCallback() {
            @Override
            public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                MeResponse server_response = (MeResponse) request.parse(response);
                if (server_response == null) {
                    listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                } else {
                    listener.onSuccess(status, (MeResponse) request.parse(response));
                }
            }

            @Override
            public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                listener.onError(status, exception, response);

            }

        }
        ));
    }

    public static void reset() {

    }

    public static void disableLogging() {
        logging = false;
    }

    /**
     * Expects JSON holding url and a post object. With url U, post {"message":"hi there"} and
     * token T, it returns U?access_token=T&message=hi+there&format=json.
     */
    private static String buildFacebookUrl(String facebookJson, String accessToken) {
        try {
            JSONObject json = JSONObjectInstrumentation.init(facebookJson);
            StringBuilder bldr = new StringBuilder();
            bldr.append(json.getString("url")).append("?access_token=").append(accessToken);
            JSONObject postJson = json.getJSONObject("post");
            Iterator<String> keys = postJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are URL-encoded as UTF-8, so a space becomes +. Keys are appended as they
                // are, in the order JSONObject yields them.
                String q = URLEncoder.encode(postJson.get(key).toString(), "UTF-8");
                bldr.append("&").append(key).append("=").append(q);
            }
            bldr.append("&format=json");
            return bldr.toString();
        } catch (JSONException ignored) {
        } catch (UnsupportedEncodingException ignored) {
        }
        // A missing url or post, or any other JSON error, gives null. shareToFacebook treats null
        // as nothing to send.
        return null;
    }

    /**
     * Allows one pending sync at a time. A call made while a sync is pending gets error -12 at
     * once and sends nothing.
     */
    public static void syncHrList(final Converter request, final RequestCallback callback) {
        if (hrListSyncing.get()) {
            callback.onError(-12, new Exception("hr list is currently syncing!"), "already syncing list");
            return;
        }
        // The flag is set before enqueuing and cleared in both callbacks, so the next call can
        // proceed whether the reply succeeds or fails.
        hrListSyncing.set(true);

        Object requestObj = request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(buildRequest(requestObj, RUN_SESSION_SYNC_LIST, null, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        hrListSyncing.set(false);
                        Object server_response = request.parse(response);
                        callback.onSuccess(status, server_response);
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        hrListSyncing.set(false);
                        callback.onError(status, exception, response);
                    }

                }));
    }

    public static void submitRecord(final Converter request, String heartRateGroup, final MeasureGroupCallback callback) {
        Object data = request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        // heartRateGroup fills the path parameter. A null group becomes the text null in the path.
        RequestQueue.enqueue(buildRequest(data, RUN_SESSION_HEART_RATE,
                new String[]{String.valueOf(heartRateGroup)}, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        Object server_response = request.parse(response);
                        callback.onSuccess(status, server_response);
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        callback.onError(status, exception, response);
                    }

                }));

    }


    public static void getMeasurementDetails(Converter request, final RequestCallback listener) {
        Object data = request.createRequest();
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(buildRequest(data, RUN_SESSION_DETAILS_V2, null, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        // The raw response string is passed on; it is not parsed.
                        listener.onSuccess(status, response);
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        listener.onError(status, exception, response);
                    }

                }));

    }

    /**
     * A generic JSON POST to any path with no URL parameters. The Converter builds the body and
     * parses the reply.
     */
    public static void sendRequest(ApiPath path, final Converter request, final RequestCallback listener) {
        Object data = request.createRequest();
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        RequestQueue.enqueue(buildRequest(data, path, null, "POST", headers,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                        Object server_response = request.parse(response);
                        listener.onSuccess(status, server_response);
                    }

                    @Override
                    public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                        listener.onError(status, exception, response);
                    }

                }));
    }

    /**
     * facebookJson must hold, under the key facebook, a string that is itself JSON with url and
     * post. If it cannot be read, the method returns without calling the listener.
     */
    public static void shareToFacebook(String facebookJson, Uri mediaUri, String accessToken, final RequestCallback listener) {
        // Without media, the share is a POST to the built URL with an empty body. With media, the
        // file is sent as multipart part source instead.
        if (mediaUri == null) {
            String fbPath = null;
            try {
                fbPath = buildFacebookUrl(JSONObjectInstrumentation.init(facebookJson).getString("facebook"), accessToken);
            } catch (JSONException ignored) {
                return;
            }
            if (fbPath == null || fbPath.equals(""))
                return;

            Hashtable<String, String> headers = new Hashtable<>();
            // Only a User-Agent header is sent. None of the headers from buildHeaders go to this
            // URL.
            headers.put("User-Agent", "FBAndroidSDK.3.7.0");
            String fbData = "";
            RequestQueue.enqueue(new HttpRequest(fbPath, "POST", headers, fbData,
                    new FacebookShareCallback(listener)));
            return;
        }


        String fbPath = null;
        try {
            fbPath = buildFacebookUrl(JSONObjectInstrumentation.init(facebookJson).getString("facebook"), accessToken);
        } catch (JSONException ignored) {
            return;
        }
        if (fbPath == null || fbPath.equals(""))
            return;

        // multipart post request
        final ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onSuccess(final int status, String response, Hashtable<String, String> reponseHeader) {
                listener.onSuccess(status, response);
            }

            @Override
            public void onFailure(int status, Exception exception, String response, Hashtable<String, String> reponseHeader) {
                // Failures become error -8 with the status and body in the message, the same as in
                // FacebookShareCallback.
                listener.onError(-8, new Exception("status: " + status + ", response: " + response, exception), response);
            }

        };

        Hashtable<String, String> headers = new Hashtable<>();
        headers.put("User-Agent", "FBAndroidSDK.3.7.0");


        Hashtable<String, String> postParams = new Hashtable<>();
        RequestQueue.enqueue(new PostRequest(fbPath, "source", "multipart/form-data", headers, postParams, callback, mediaUri));
    }

    /**
     * Creates the digest on first use and caches it. If SHA1 is not available, it returns null.
     */
    private static MessageDigest getSha1Digest() {
        if (sha1Digest == null) {
            try {
                sha1Digest = MessageDigest.getInstance("SHA1");
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        return sha1Digest;
    }

    /**
     * A substring match, so a URL containing baseUrl anywhere counts as an API URL. A null baseUrl
     * gives false.
     */
    public static boolean isApiUrl(String url) {
        if (ServerApi.baseUrl == null) {
            return false;
        }
        if (url.contains(ServerApi.baseUrl)) {
            return true;
        }
        return false;
    }

    public static void purchaseGold(final PurchaseGoldRequest2 request, final RequestCallback handler) {
        Object requestObj = request.createRequest();

        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        // PurchaseGoldCallback builds the response from the HTTP status and ignores the body.
        RequestQueue.enqueue(buildRequest(requestObj, PAYMENT_PURCHASES, null, "POST", headers,
                new PurchaseGoldCallback(handler)));
    }

}

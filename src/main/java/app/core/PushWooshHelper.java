/*
 * Wraps the PushWoosh SDK in a lazily created shared instance: the constructor registers the
 * device for push, and static helpers send user tags, set the user id and post in-app events. Most
 * helpers do nothing until getInstance has run and the configuration reports PushWoosh as enabled.
 * postEvent, formatTimestamp and recordSessionStart skip those checks, and trackScreenOpen checks
 * the instance only. buildUserTags gathers profile, session, subscription, login, partner, social,
 * installed-app and carrier values into one map, which syncUserId sends from a background task
 * after setting the user id. Timestamps in tags go through a shared UTC formatter.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;
import com.pushwoosh.inapp.InAppFacade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class PushWooshHelper {

    protected static final SimpleDateFormat dateFormat;
    protected static PushWooshHelper instance;
    protected static Map<String, String> packageNames;

    static {
        (packageNames = new HashMap<String, String>()).put("dradatro.lite", "com.dradatro.android");
        PushWooshHelper.packageNames.put("dradatro.pro", "com.dradatro.android.pro2");
        registerPackageName("com.dradatro.android.altimeter");
        registerPackageName("com.dradatro.android.rbmc");
        registerPackageName("com.dradatro.android.roadbike.pro");
        registerPackageName("com.dradatro.android.mountainbike.lite");
        registerPackageName("com.dradatro.android.mountainbike.pro");
        registerPackageName("com.dradatro.android.sixpack.lite");
        registerPackageName("com.dradatro.android.pedometer.lite");
        registerPackageName("com.dradatro.android.pedometer.pro");
        registerPackageName("com.dradatro.android.heartrate.lite");
        registerPackageName("com.dradatro.android.heartrate.pro");
        registerPackageName("com.dradatro.android.situp.lite");
        registerPackageName("com.dradatro.android.situp.pro");
        registerPackageName("com.dradatro.android.pushup.lite");
        registerPackageName("com.dradatro.android.pushup.pro");
        registerPackageName("com.dradatro.android.pullup.lite");
        registerPackageName("com.dradatro.android.pullup.pro");
        registerPackageName("com.dradatro.android.squats.lite");
        registerPackageName("com.dradatro.android.squats.pro");
        registerPackageName("com.dradatro.android.music");
        registerPackageName("com.dradatro.android.altimeter.pro");
        registerPackageName("com.dradatro.android.roadbike.lite");
        registerPackageName("com.dradatro.android.timer");
        registerPackageName("com.dradatro.android.me.lite");
        registerPackageName("com.dradatro.android.sleepbetter.lite");
        registerPackageName("com.dradatro.android.butttrainer.lite");
        registerPackageName("com.dradatro.android.libra.lite");
        // Minute-precision pattern in UTC with a fixed locale, so the same instant formats
        // identically everywhere; for example, 0 ms gives "1970-01-01 00:00".
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final Set<String> whiteListedScreens;
    /**
     * Set only after onStartup returns without throwing, so a failed start is retried on the next
     * trackScreenOpen.
     */
    private boolean pushStarted;
    protected Context context;
    protected PushManager pushManager;

    /**
     * Registration for push notifications happens here, at construction, and the screen whitelist
     * is read once. A null whitelist lets every screen name through in trackScreenOpen.
     */
    public PushWooshHelper(final Application application) {
        this.pushStarted = false;
        this.context = application.getApplicationContext();
        this.pushManager = PushManager.getInstance(this.context);
        PushManager.setMultiNotificationMode(this.context);
        this.pushManager.registerForPushNotifications();
        this.whiteListedScreens = AppEnvironment.getInstance().configuration.getPushWooshWhiteListedScreenNames();
    }

    // Keys are the last package part, or the last two parts for ".pro"/".lite" packages.
    private static void registerPackageName(String packageName) {
        // For example "com.dradatro.android.squats.pro" gives the key "squats.pro", and
        // "com.dradatro.android.music" gives "music".
        final Map<String, String> packageNames = PushWooshHelper.packageNames;
        int i = packageName.lastIndexOf('.');
        if ((packageName.endsWith(".pro") || packageName.endsWith(".lite")) && i > 0) {
            i = packageName.lastIndexOf('.', i - 1);
        }
        String key;
        // A name where no usable dot is found, such as "x.pro" with nothing before its suffix dot,
        // leaves i at -1 and is stored under a null key, which HashMap accepts.
        if (i >= 0) {
            key = packageName.substring(i + 1);
        } else {
            key = null;
        }
        packageNames.put(key, packageName);
    }

    /**
     * The first call's application decides the context; later calls return that same instance and
     * ignore their argument.
     */
    public static PushWooshHelper getInstance(Application application) {
        if (PushWooshHelper.instance == null) {
            PushWooshHelper.instance = new PushWooshHelper(application);
        }
        return PushWooshHelper.instance;
    }

    public static void sendTags(final Map<String, Object> map) {
        // Silently does nothing when no instance exists, PushWoosh is disabled or the map is null.
        if (PushWooshHelper.instance != null && isEnabled() && map != null) {
            try {
                String s = "";
                s += "sending tags...";
                for (int i = 0; i < map.size(); ++i) {
                    final Object[] array = map.keySet().toArray();
                    final int n = i + 1;
                    final Object[] array2 = map.keySet().toArray();
                    s = s + "\n[" + n + "] " + array[i].toString() + " --> '" + map.get(array2[i].toString()) + "'";
                }
                // Results arrive through the callback and are only logged, with no retry.
                // Synchronous exceptions from the SDK are caught below and logged.
                PushManager.sendTags(instance.context, map, new SendPushTagsCallBack() {
                    @Override
                    public final void onSentTagsError(final Exception ex) {
                        Logger.withTag("PushWoosh").warn("couldn't send tags");
                    }

                    @Override
                    public final void onSentTagsSuccess(final Map<String, String> map) {
                        Logger.withTag("PushWoosh").debug("tags sent successful");
                    }

                    @Override
                    public final void taskStarted() {
                    }
                });
            }
            catch (Exception ex) {
                Logger.withTag("PushWoosh").warn("Exception while sending tags! ", ex);
            }
        }
    }

    public static void syncUserId() {
        boolean b;
        // Requires both an instance and PushWoosh enabled; otherwise neither the user id nor the
        // tags change.
        if (PushWooshHelper.instance != null && isEnabled()) {
            b = true;
        }
        else {
            b = false;
        }
        if (b) {
            String s;
            final String uidt = UserSession.getInstance().uidt.get();
            // A logged-in user is identified by uidt. With an empty or null uidt, the device's
            // PushWoosh hardware id is used instead.
            if (!TextUtils.isEmpty(uidt)) {
                s = "setUserId uidt: " + uidt;
                Logger.withTag("PushWoosh").debug(s);
                instance.pushManager.setUserId(instance.context, uidt);
            }
            else {
                s = "setUserId uidt: <HWID> (not logged in)";
                Logger.withTag("PushWoosh").debug(s);
                final String pushwooshHWID = PushManager.getPushwooshHWID(instance.context);
                instance.pushManager.setUserId(instance.context, pushwooshHWID);
            }
            Logger.withTag("PushWoosh").debug("updating tags");
            // Building tags reads settings, package info and telephony state. Here it runs in
            // doInBackground rather than on the calling thread, and the task reads the static
            // instance only when it runs.
            final AsyncTask<Void, Void, Void> updateTagsTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected final Void doInBackground(final Void... array) {
                    PushWooshHelper.sendTags(PushWooshHelper.instance.buildUserTags());
                    return null;
                }
            };
            // Starts the task with no parameters through New Relic's AsyncTask instrumentation
            // helper.
            AsyncTaskInstrumentation.execute(updateTagsTask, new Void[0]);
        }
    }

    public static void postEvent(Activity activity, String string, HashMap<String, Object> minTags) {
        String key = "sending event '" + string + "'...";
        if (minTags != null) {
            for (int i = 0; i < minTags.size(); i++) {
                key = key + "\n[" + (i + 1) + "] " + minTags.keySet().toArray()[i].toString() + " --> '" + minTags.get(minTags.keySet().toArray()[i].toString()) + "'";

            }
        }
        // No instance or enabled check is made here. A null tag map is replaced by an empty one
        // before the in-app event is posted.
        if (minTags == null) {
            minTags = new HashMap<>();
        }
        InAppFacade.postEvent(activity, string, minTags);
    }

    public static void trackScreenOpen(Activity activity, String str) {
        if (instance == null) {
            return;
        }
        // The SDK start succeeds at most once, on the first screen tracked after the instance
        // exists. A failure is logged and leaves pushStarted false.
        if (instance.pushManager != null && !instance.pushStarted) {
            try {
                instance.pushManager.onStartup(instance.context);
                instance.pushStarted=true;

            } catch (Exception e) {
                Logger.withTag("PushWoosh").warn("Couldn't initialize PushWoosh");
            }
        }
        // The event is posted only for a non-null activity and a non-empty screen name that the
        // whitelist contains, or for any such name when the whitelist is null. For example, "home"
        // posts screen_open with screen_name "home" if it is listed.
        if ((instance.whiteListedScreens == null || instance.whiteListedScreens.contains(str)) && activity != null && !TextUtils.isEmpty(str)) {
            HashMap<String, Object> hashMap = new HashMap<>(1);
            hashMap.put("screen_name", str);
            postEvent(activity, "screen_open", hashMap);
        }
    }

    protected static boolean isEnabled() {
        // Read from the configuration on each call, so a change there applies to the next helper
        // call.
        return AppEnvironment.getInstance().configuration.isPushWooshEnabled();
    }

    public Map<String, Object> buildUserTags() {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        final UserSession instance = UserSession.getInstance();
        hashMap.put("uidt", instance.uidt.get());
        hashMap.put("first_name", instance.firstName.get());
        hashMap.put("last_name", instance.lastName.get());
        String s;
        // Gender is "unknown" when logged out. When logged in, only exact lowercase "m" and "f"
        // map to "male" and "female", so "M" gives "unknown", unlike the case-insensitive match in
        // ApptimizeUtil.
        if (!UserSession.getInstance().isAnyLoginConnected()) {
            s = "unknown";
        }
        else {
            s = UserSession.getInstance().gender.get();
            if (s.equals("m")) {
                s = "male";
            }
            else if (s.equals("f")) {
                s = "female";
            }
            else {
                s = "unknown";
            }
        }
        hashMap.put("gender", s);
        if (AppSession.preferences == null) {
            AppSession.preferences = new AppState();
        }
        Long value;
        // A missing or zero first-session time counts as unset: the current time is saved to
        // preferences and used. Building tags therefore has this write as a side effect, and later
        // calls reuse the saved value.
        if ((value = AppSession.preferences.firstAppSessionAt.get()) == null || value == 0L) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (AppSession.preferences == null) {
                AppSession.preferences = new AppState();
            }
            AppSession.preferences.firstAppSessionAt.set(Long.valueOf(currentTimeMillis));
            value = currentTimeMillis;
        }
        hashMap.put("first_app_session_at", formatTimestamp(value));
        String dateString;
        // registered_at is "" when logged out; otherwise it is the formatted creation time, which
        // is null when createdAt is null.
        if (!UserSession.getInstance().isAnyLoginConnected()) {
            dateString = "";
        }
        else {
            dateString = formatTimestamp(UserSession.getInstance().createdAt.get());
        }
        hashMap.put("registered_at", dateString);
        final UserSession ageProfile = UserSession.getInstance();
        String ageGroup;
        if (!ageProfile.isAnyLoginConnected()) {
            ageGroup = "";
        }
        else {
            final int age = ageProfile.getAge();
            // Bands are inclusive at both ends: age 24 gives "18-24", age 25 gives "25-34", and 55
            // or more gives "55+".
            if (13 <= age && age <= 17) {
                ageGroup = "13-17";
            }
            else if (18 <= age && age <= 24) {
                ageGroup = "18-24";
            }
            else if (25 <= age && age <= 34) {
                ageGroup = "25-34";
            }
            else if (35 <= age && age <= 44) {
                ageGroup = "35-44";
            }
            else if (45 <= age && age <= 54) {
                ageGroup = "45-54";
            }
            else {
                ageGroup = "55+";
            }
        }
        hashMap.put("age_group", ageGroup);
        hashMap.put("app_platform", "android");
        String s2;
        // The feature set follows the configuration's pro flag, not the login state.
        if (AppEnvironment.getInstance().configuration.isPro()) {
            s2 = "pro";
        }
        else {
            s2 = "lite";
        }
        hashMap.put("app_feature_set", s2);
        String s3;
        if (!UserSession.getInstance().isAnyLoginConnected()) {
            s3 = "not_logged_in";
        }
        else {
            final String s4 = UserSession.getInstance().membershipStatus.get();
            // The three gold membership values pass through unchanged, and any other status string
            // becomes "basic".
            if (s4.equals("gold.gift")) {
                s3 = "gold.gift";
            }
            else if (s4.equals("gold.paid")) {
                s3 = "gold.paid";
            }
            else if (s4.equals("gold.trial")) {
                s3 = "gold.trial";
            }
            else {
                s3 = "basic";
            }
        }
        hashMap.put("account_type", s3);
        final Integer loginType = UserSession.getInstance().loginType.get();
        String loginMethod;
        // Logged-out users switch on -1, which, like any unlisted code, falls to the default
        // "not_logged_in"; codes 1, 2, 3 and 5 name a login method.
        switch (!UserSession.getInstance().isAnyLoginConnected() ? -1 : loginType) {
            default: {
                loginMethod = "not_logged_in";
                break;
            }
            case 1: {
                loginMethod = "Email";
                break;
            }
            case 3: {
                loginMethod = "Google+";
                break;
            }
            case 5: {
                loginMethod = "Docomo";
                break;
            }
            case 2: {
                loginMethod = "Facebook";
                break;
            }
        }
        // Lowercased with a fixed locale, so "Google+" is sent as "google+" and "Email" as "email"
        // whatever the device language.
        hashMap.put("login_method", loginMethod.toLowerCase(Locale.US));
        final UserSession partnerProfile = UserSession.getInstance();
        ArrayList<String> connectedPartnerApps;
        if (partnerProfile.isAnyLoginConnected()) {
            connectedPartnerApps = new ArrayList<String>();
            if (partnerProfile.googleFitConnected.get()) {
                connectedPartnerApps.add("googlefit");
            }
            if (partnerProfile.docomoConnected.get()) {
                connectedPartnerApps.add("docomo");
            }
            if (partnerProfile.myFitnessPalConnected.get()) {
                connectedPartnerApps.add("myfitnesspal");
            }
            if (partnerProfile.isJawboneConnected.get()) {
                connectedPartnerApps.add("jawbone");
            }
            // An empty list is turned into null, so the tag is null both when logged out and when
            // no partner is connected.
            if (connectedPartnerApps.size() <= 0) {
                connectedPartnerApps = null;
            }
        }
        else {
            connectedPartnerApps = null;
        }
        hashMap.put("connected_partner_apps", connectedPartnerApps);
        final ArrayList<String> connectedSocialNetworks = new ArrayList<String>();
        final UserSession socialProfile = UserSession.getInstance();
        // facebook is listed when UserSession reports a valid session, without checking the login
        // type.
        if (UserSession.hasValidSession()) {
            connectedSocialNetworks.add("facebook");
        }
        // The helper's token is reloaded from its store and its session refreshed before the null
        // test, so twitter is listed according to the token stored at call time.
        final SocialLoginHelper twitterHelper = SocialLoginFactory.getInstance(this.context);
        twitterHelper.accessToken = twitterHelper.tokenStore.loadAccessToken();
        twitterHelper.updateSession();
        if (twitterHelper.accessToken != null) {
            connectedSocialNetworks.add("twitter");
        }
        if (socialProfile.googleDradatroConnected.get()) {
            connectedSocialNetworks.add("google_plus");
        }
        // As with partner apps, an empty list is sent as null.
        hashMap.put("connected_social_networks", connectedSocialNetworks.size() > 0 ? connectedSocialNetworks : null);
        hashMap.put("installed_apps", getInstalledApps());
        hashMap.put("app_branch", AppEnvironment.getInstance().configuration.getTargetAppBranch());
        final TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator;
        if (telephonyManager == null) {
            networkOperator = null;
        }
        else {
            networkOperator = telephonyManager.getNetworkOperator();
        }
        // The operator string is the MCC followed by the MNC, so "310260" gives "310" and "260". A
        // three-character string gives an MCC with a null MNC, and a shorter or null string gives
        // null for both.
        final String mobileCountryCode = networkOperator != null && networkOperator.length() > 2 ? networkOperator.substring(0, 3) : null;
        final String mobileNetworkCode = networkOperator != null && networkOperator.length() > 3 ? networkOperator.substring(3) : null;
        hashMap.put("mobile_country_code", mobileCountryCode);
        hashMap.put("mobile_network_code", mobileNetworkCode);
        return hashMap;
    }

    protected static String formatTimestamp(Long c) {
        // Null input gives null, so unset times become null tag values. The Calendar is built in
        // UTC, matching the formatter's zone.
        if (c != null) {
            final Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            instance.setTimeInMillis(c);
            return PushWooshHelper.dateFormat.format(instance.getTime());
        }
        return null;
    }

    private ArrayList getInstalledApps() {
        final ArrayList<Object> list = new ArrayList<>();
        // A package counts as installed when CommonUtils.getPackageInfo returns non-null for it.
        // The list holds the table keys, such as "pedometer.pro", in HashMap order.
        for (final Map.Entry<String, String> entry : packageNames.entrySet()) {
            if (CommonUtils.getPackageInfo(this.context, entry.getValue()) != null) {
                list.add(entry.getKey());
            }
        }
        // No matches gives null rather than an empty list, like the other list-valued tags.
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Unlike buildUserTags, which fills firstAppSessionAt only when it is unset, this overwrites
     * it with the current time and returns that time. No instance or enabled check applies.
     */
    public static long recordSessionStart() {
        final long value = System.currentTimeMillis();
        if (AppSession.preferences == null) {
            AppSession.preferences = new AppState();
        }
        AppSession.preferences.firstAppSessionAt.set(Long.valueOf(value));
        return value;
    }

    public static void trackUserSwitch() {
        // Sends a single last_user_switch_at tag holding the current time formatted in UTC.
        if (PushWooshHelper.instance != null && isEnabled()) {
            final Map<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("last_user_switch_at", formatTimestamp(Long.valueOf(System.currentTimeMillis())));
            sendTags(hashMap);
        }
    }

    public static void trackExternalLink(final AppCompatActivity appCompatActivity, final DeepLinkParams deepLinkParams) {
        if (PushWooshHelper.instance != null && isEnabled()) {
            // The deep link's scheme, path and five UTM fields become event attributes, null ones
            // included, and are posted as external_link_open.
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("url_scheme", deepLinkParams.scheme);
            hashMap.put("url_path", deepLinkParams.path);
            hashMap.put("utm_source", deepLinkParams.utmSource);
            hashMap.put("utm_medium", deepLinkParams.utmMedium);
            hashMap.put("utm_campaign", deepLinkParams.utmCampaign);
            hashMap.put("utm_content", deepLinkParams.utmContent);
            hashMap.put("utm_term", deepLinkParams.utmTerm);
            postEvent(appCompatActivity, "external_link_open", hashMap);
        }
    }
}

/*
 * Keeps server endpoint templates as shared constants, each holding a fixed path string in which
 * "{n}" marks the slot for the n-th positional parameter. Callers pick a constant and pass it with
 * a String array to the static format method, which fills the slots in array order and returns the
 * finished path. Templates without braces are used exactly as written, whatever parameters are
 * passed. Constants are created once at class load and never change, so any thread can read them.
 */
package app.core;

public final class ApiPath {
    // start login
    public static final ApiPath LOGIN = new ApiPath("/auth/login");
    public static final ApiPath LOGIN_FB = new ApiPath("/auth/loginFb");
    /**
     * One slot: format(LOGIN_V2, new String[]{"x"}) yields "/auth/v2/login/x".
     */
    public static final ApiPath LOGIN_V2 = new ApiPath("/auth/v2/login/{0}");
    public static final ApiPath LOGOUT = new ApiPath("/auth/logout");
    public static final ApiPath REGISTER = new ApiPath("/auth/register");
    public static final ApiPath RESET_PASSWORD = new ApiPath("/auth/resetPassword");
    // end login

    // user
    public static final ApiPath USER = new ApiPath("/users/{0}");
    /**
     * The "me" segment is literal text, not a slot, so format returns this path unchanged even if
     * parameters are supplied.
     */
    public static final ApiPath USER_ME = new ApiPath("/users/me");

    // apps
    public static final ApiPath APPS_ME = new ApiPath("/apps/me");


    // run session
    public static final ApiPath RUN_SESSION_ADDITIONAL_INFO = new ApiPath("/runsessions/{0}/additionalInfo");
    /**
     * Brace-free paths like this one take the early return in format and ignore any parameter
     * array.
     */
    public static final ApiPath ASSET_UPLOAD = new ApiPath("/assets/upload");
    public static final ApiPath RUN_SESSION_UPLOAD = new ApiPath("/runsessions/upload");
    public static final ApiPath RUN_SESSION_UPLOAD_V2 = new ApiPath("/runsessions/v2/upload");
    /**
     * The slot sits in the middle, so the text on both sides is kept: parameter "7" gives
     * "/runsessions/7/heartrate".
     */
    public static final ApiPath RUN_SESSION_HEART_RATE = new ApiPath("/runsessions/{0}/heartrate");
    public static final ApiPath RUN_SESSION_UPLOAD_MANUAL = new ApiPath("/runsessions/uploadManual");
    public static final ApiPath RUN_SESSION_SYNC_LIST = new ApiPath("/runsessions/synclist");
    public static final ApiPath RUN_SESSION_DETAILS = new ApiPath("/runsessions/{0}/details");
    public static final ApiPath RUN_SESSION_DETAILS_V2 = new ApiPath("/runsessions/v2/{0}/details");

    // Promotion
    public static final ApiPath PROMOTION_REDEEM_CODE = new ApiPath("/promotion/redeemCode");


    // app events report
    public static final ApiPath APP_EVENTS_REPORT = new ApiPath("/appevents/report");

    // run session (live service)
    public static final ApiPath RUN_SESSION_START = new ApiPath("/runsessions/startSession");
    public static final ApiPath RUN_SESSION_LIVE_LOCATION = new ApiPath("/runsessions/{0}/live/location");
    public static final ApiPath RUN_SESSION_LIVE_LOCATION_V2 = new ApiPath("/runsessions/v2/{0}/live/location");
    public static final ApiPath RUN_SESSION_END = new ApiPath("/runsessions/{0}/end");

    // settings
    public static final ApiPath SETTINGS_APPS = new ApiPath("/settings/apps");

    // rbmc paths
    public static final ApiPath RBMC_RANKINGS_ALL = new ApiPath("/rbmc/statistics/rankings/0/all");
    /**
     * Only "{0}" is replaced; the "rbmc" prefix and "trainingStatus" tail stay as written.
     */
    public static final ApiPath RBMC_TRAINING_STATUS = new ApiPath("/rbmc/users/{0}/trainingStatus");
    public static final ApiPath RBMC_PRIVACY_SETTINGS = new ApiPath("/rbmc/settings/privacy");

    public static final ApiPath AUTH_CHECK_USER_EXISTS = new ApiPath("/auth/checkUserExist");

    // social stuff
    public static final ApiPath SOCIAL_FACEBOOK_SESSION = new ApiPath("/socialMedia/facebook/sportSession");
    public static final ApiPath SOCIAL_TWITTER_SESSION = new ApiPath("/socialMedia/twitter/sportSession");
    public static final ApiPath SOCIAL_FACEBOOK_HRM = new ApiPath("/socialMedia/facebook/hrm");
    public static final ApiPath SOCIAL_GPLUS_SESSION = new ApiPath("/socialMedia/gplus/sportSession");
    public static final ApiPath SOCIAL_GPLUS_HRM = new ApiPath("/socialMedia/gplus/hrm");

    // LiveTracking stuff
    public static final ApiPath LIVE_TRACKING_COUNT = new ApiPath("/livetracking/countLiveSessions");
    public static final ApiPath LIVE_TRACKING_COUNT_BULK = new ApiPath("/livetracking/countLiveSessionsBulk");
    public static final ApiPath LIVE_TRACKING_SESSIONS = new ApiPath("/livetracking/getLiveSessions");
    public static final ApiPath LIVE_TRACKING_FRIENDS_SESSIONS = new ApiPath("/livetracking/getFriendsLiveSessions");
    public static final ApiPath LIVE_TRACKING_ALL_SESSIONS = new ApiPath("/livetracking/getAllLiveSessions");
    public static final ApiPath LIVE_TRACKING_NEARBY_SESSIONS = new ApiPath("/livetracking/getNearByLiveSessions");
    public static final ApiPath LIVE_TRACKING_FAVORITE_SESSIONS = new ApiPath("/livetracking/getFavoritesLiveSessions");
    public static final ApiPath LIVE_TRACKING_SESSION_DETAILS = new ApiPath("/livetracking/{0}/getLiveSessionDetails");
    public static final ApiPath LIVE_TRACKING_UPDATE_SESSION = new ApiPath("/livetracking/updateLiveSession");
    public static final ApiPath LIVE_TRACKING_SEND_CHEERING = new ApiPath("/livetracking/sendCheering");

    // routes
    public static final ApiPath ROUTES_SYNC = new ApiPath("/routes/sync");
    public static final ApiPath ROUTES_SEARCH = new ApiPath("/routes/search");
    public static final ApiPath ROUTE_TRACE = new ApiPath("/routes/{0}/trace");
    public static final ApiPath ROUTE_RATINGS = new ApiPath("/routes/{0}/ratings");
    public static final ApiPath ROUTE_FLAG = new ApiPath("/routes/{0}/flag");
    public static final ApiPath ROUTE_UNFLAG = new ApiPath("/routes/{0}/unflag");

    // Gamification
    public static final ApiPath GAMIFICATION_SYNC = new ApiPath("/users/gamification/sync/");

    // v2 social media
    public static final ApiPath SOCIAL_V2_FACEBOOK_SESSION = new ApiPath("/socialMedia/v2/sportSession/facebook");
    public static final ApiPath SOCIAL_V2_TWITTER_SESSION = new ApiPath("/socialMedia/v2/sportSession/twitter");
    public static final ApiPath SOCIAL_V2_GPLUS_SESSION = new ApiPath("/socialMedia/v2/sportSession/gplus");
    public static final ApiPath SOCIAL_V2_SESSION = new ApiPath("/socialMedia/v2/sportSession");
    public static final ApiPath SOCIAL_V2_ROUTE = new ApiPath("/socialMedia/v2/route");
    public static final ApiPath SOCIAL_V2_TRAINING_PLAN = new ApiPath("/socialMedia/v2/trainingPlan");
    public static final ApiPath SOCIAL_V2_STATISTICS = new ApiPath("/socialMedia/v2/statistics");
    public static final ApiPath SOCIAL_V2_ME = new ApiPath("/socialMedia/v2/me");
    public static final ApiPath SOCIAL_V2_SLEEP_EFFICIENCY = new ApiPath("/socialMedia/v2/sleepEfficiency");


    // external data source
    public static final ApiPath MFP_CONNECT = new ApiPath("/ext/mfp/connect");
    public static final ApiPath MFP_DISCONNECT = new ApiPath("/ext/mfp/disconnect");

    /**
     * Several user paths share the "/users/{0}" prefix but differ in their tail, so each needs its
     * own constant.
     */
    public static final ApiPath USER_AVATAR = new ApiPath("/users/{0}/avatar");
    public static final ApiPath USER_HEART_RATE = new ApiPath("/users/{0}/heartrate");
    public static final ApiPath USER_HEART_RATE_SYNC = new ApiPath("/users/heartrate/sync");
    public static final ApiPath USER_BODY_MEASUREMENTS = new ApiPath("/users/v2/{0}/bodyMeasurements");
    public static final ApiPath USER_HEART_RATE_DELETE = new ApiPath("/users/heartrate/delete");

    public static final ApiPath GEOLOCATION_SEARCH = new ApiPath("/geolocation/search");

    /**
     * Two slots filled in array order: ["a","b"] gives "/leaderboard/a/b/statistics", while ["a"]
     * alone leaves "{1}" in the result.
     */
    public static final ApiPath LEADERBOARD_STATISTICS = new ApiPath("/leaderboard/{0}/{1}/statistics");
    public static final ApiPath LEADERBOARD_LANDING_PAGE = new ApiPath("/leaderboard/{0}/landingPage");
    public static final ApiPath LEADERBOARD_CREATE = new ApiPath("/leaderboard/{0}/create");
    /**
     * Same two-slot layout as LEADERBOARD_STATISTICS, so callers pass parameters in the same
     * order.
     */
    public static final ApiPath LEADERBOARD_DESTROY = new ApiPath("/leaderboard/{0}/{1}/destroy");


    public static final ApiPath RUN_SESSION_SYNC_V2 = new ApiPath("/runsessions/v2/sync");
    public static final ApiPath RUN_SESSION_SYNC_V3 = new ApiPath("/runsessions/v3/sync");


    public final static ApiPath PURCHASE_STORY_RUN = new ApiPath("/products/purchase/storyRun");
    public final static ApiPath PURCHASE_TRAINING_PLAN = new ApiPath("/products/purchase/trainingPlan");
    public static final ApiPath TRAINING_PLAN_CATEGORIES = new ApiPath("/products/list/trainingplans/category");

    public static final ApiPath TRAINING_PLAN_DETAILS = new ApiPath("/users/me/trainingplans/details");
    public static final ApiPath TRAINING_PLANS_JSON = new ApiPath("/training_plans/v1/users/{0}/training_plans.json");
    /**
     * {0} comes before {1} in the path, and format also fills them in that order.
     */
    public static final ApiPath TRAINING_PLAN = new ApiPath("/training_plans/v1/users/{0}/training_plans/{1}");


    public static final ApiPath SPORT_DEVICE = new ApiPath("/users/v2/{0}/sportDevices/{1}");

    public static final ApiPath PAYMENT_PURCHASES = new ApiPath("/payment/v1/purchases.json");

    /**
     * Six slots, four of them inside the query string; format inserts values as given, without URL
     * encoding, so "&" or spaces in a parameter reach the URL unchanged.
     */
    public static final ApiPath COMPATIBLE_FIRMWARES = new ApiPath("/sportDevices/compatibleFirmwares/{0}-{1}?udid={2}&swVersion={3}&hwVersion={4}&fwVersion={5}");

    /**
     * The template itself; format only reads it, which lets every caller share one instance.
     */
    public final String path;

    /**
     * Stores the string with no check; a null path makes format return null for an empty parameter
     * array and throw NullPointerException for a non-empty one.
     */
    public ApiPath(final String path) {
        this.path = path;
    }

    /**
     * Substitutes parameters into the template and returns a new string; the constant is never
     * modified.
     */
    public static String format(ApiPath apiPath, String[] parameters) {
        // A null or empty array returns the template as is, so any "{n}" slots remain in the
        // returned text.
        if (parameters == null || parameters.length == 0) {
            return apiPath.path;
        } else {
            // No "{" at all means there is no slot to fill, so the parameters are ignored.
            if (apiPath.path.indexOf("{") < 0) {
                // nothing to format, just return the path
                return apiPath.path;
            } else {
                // search for {n} in the path and replace them with the
                // corresponding parameter (starting with 0)
                String p = apiPath.path;
                // Position counter: the k-th array element targets "{k}", starting from "{0}".
                int i = 0;
                for (final String s : parameters) {
                    // Slots are matched by exact text, so "{10}" is a separate slot from "{1}" and
                    // from "{0}".
                    final String placeholder = "{" + String.valueOf(i++) + "}";
                    int index;

                    // Only the first occurrence of each slot is replaced; if the slot is missing,
                    // this parameter is skipped but the counter has still moved on.
                    if ((index = p.indexOf(placeholder)) >= 0) {
                        final String start = p.substring(0, index);
                        final String end = p.substring(index + placeholder.length());

                        // Works on the string built so far, so a value that itself contains "{2}"
                        // is filled by the third parameter later on; a null element is written as
                        // the text "null" by Java string concatenation.
                        p = start + s + end;
                    }
                }

                // Trace: "/routes/{0}/trace" with ["r1"] splits at index 8 into "/routes/" and
                // "/trace", giving "/routes/r1/trace".
                return p;
            }
        }
    }
}

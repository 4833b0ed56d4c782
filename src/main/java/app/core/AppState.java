/*
 * Each public field is a PreferenceField built from its value class, its key and the default it
 * gives before anything is stored. The fields are constructed raw, so the class argument must
 * match the declared type parameter by hand; a mismatch such as Long.class on an Integer field
 * still compiles. The key string, not the field name, names the stored value, so a renamed key
 * reads its default until it is written again.
 */
package app.core;

/**
 * App state kept in SharedPreferences: launch and version bookkeeping, tracking opt-out, rating
 * prompt, sharing switches, login screen and expert-mode addresses.
 */
public final class AppState
{
    public PreferenceField<Integer> dataCleanerVersion = new PreferenceField(Integer.class, "dataCleanerVersion", 0);
    public PreferenceField<Integer> launchCount = new PreferenceField(Integer.class, "launchCount", 0);
    public PreferenceField<Long> lastSyncTime = new PreferenceField(Long.class, "lastSyncTime", 0L);
    public PreferenceField<Integer> lastVersionCode = new PreferenceField(Integer.class, "lastVersionCode", 0);
    public PreferenceField<Boolean> versionChanged = new PreferenceField(Boolean.class, "versionChanged", false);
    public PreferenceField<Boolean> versionUpdateHandled = new PreferenceField(Boolean.class, "versionUpdateHandled", false);
    public PreferenceField<Long> firstAppSessionAt = new PreferenceField(Long.class, "firstAppSessionAt", 0L);
    public PreferenceField<Boolean> trackingDisabled = new PreferenceField(Boolean.class, "trackingDisabled", false);
    /**
     * The stored session token, the same key as SessionSettings.accessToken.
     */
    public PreferenceField<String> sessionToken = new PreferenceField(String.class, "accessToken", "");
    public PreferenceField<Boolean> userLoggedOut = new PreferenceField(Boolean.class, "userLoggedOut", false);
    public PreferenceField<Boolean> loginScreenShown = new PreferenceField(Boolean.class, "loginScreenShown", false);
    /**
     * One of only two flags here, with askForFriendsPermission, that default to true; every other
     * Boolean starts false.
     */
    public PreferenceField<Boolean> smartLockEnabled = new PreferenceField(Boolean.class, "smartLockEnabled", true);
    /**
     * Empty string is the default for the text fields, so an empty stored value and one never
     * stored read the same.
     */
    public PreferenceField<String> promoCode = new PreferenceField(String.class, "promoCode", "");
    public PreferenceField<Boolean> goldVerificationPending = new PreferenceField(Boolean.class, "goldVerificationPending", false);
    public PreferenceField<Boolean> facebookAutoSharing = new PreferenceField(Boolean.class, "facebookAutoSharing", false);
    public PreferenceField<Boolean> facebookChecked = new PreferenceField(Boolean.class, "facebookChecked", false);
    public PreferenceField<Boolean> twitterChecked = new PreferenceField(Boolean.class, "twitterChecked", false);
    public PreferenceField<Boolean> askForFriendsPermission = new PreferenceField(Boolean.class, "askForFriendsPermission", true);
    public PreferenceField<Boolean> ratingPromptShown = new PreferenceField(Boolean.class, "ratingPromptShown", false);
    /**
     * These times default to 0L, so reading 0 cannot tell "never recorded" from a stored zero.
     */
    public PreferenceField<Long> ratingConfirmedTime = new PreferenceField(Long.class, "ratingConfirmedTime", 0L);
    public PreferenceField<Long> ratingDismissedTime = new PreferenceField(Long.class, "ratingDismissedTime", 0L);
    public PreferenceField<Integer> ratingVersionCode = new PreferenceField(Integer.class, "ratingVersionCode", 0);
    /**
     * Custom API and hubs addresses; they count only while expert mode is on.
     */
    public PreferenceField<String> apiBaseUrl = new PreferenceField(String.class, "apiBaseUrl", "");
    public PreferenceField<String> hubsUrlOverride = new PreferenceField(String.class, "hubsUrlOverride", "");
}

/*
 * Rewrites locally stored account data in three independent operations. It drops Facebook token
 * keys from the default shared preferences, deletes the HAWK preferences file, and copies a fixed
 * list of user keys read through PreferenceReader into their PreferenceField entries. The
 * constructor makes sure AppSession.preferences exists and reads its dataCleanerVersion into
 * timeout.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class LocalDataCleaner {
    public Context context;
    /**
     * The only constructor sets this to false, and being final it never changes.
     */
    public final boolean sessionsEnabled;
    public int timeout;

    /**
     * An AppState is created when none exists yet, so reading dataCleanerVersion never meets a
     * null preferences object.
     */
    public LocalDataCleaner(Application application) {
        this.context = application;
        sessionsEnabled = false;
        if (AppSession.preferences == null)
            AppSession.preferences = new AppState();
        this.timeout = AppSession.preferences.dataCleanerVersion.get();
    }


    /**
     * apply() writes the removals in the background, so the three keys are gone from memory at
     * once but may reach disk later.
     */
    public final void clearFacebookTokens() {
        PreferenceManager.getDefaultSharedPreferences(this.context).edit()
                .remove("FB_ACCESS_TOKEN")
                .remove("FB_ACCESS_TOKEN_EXPIRATION_DATE")
                .remove("FB_ACCESS_TOKEN_RENEWAL_DATE")
                .apply();
    }

    public final void deleteHawkPrefs() {
        // Any failure, whether from the path lookup or from the delete, is swallowed, so a missing
        // or undeletable file makes the method return quietly.
        try {
            PreferenceReader.instance = null;
            // The path is dataDir/shared_prefs/HAWK.xml, where Android keeps a preferences store
            // named HAWK.
            File file = new File(this.context.getApplicationInfo().dataDir + File.separator + "shared_prefs" + File.separator + "HAWK" + ".xml");
            if (file.exists() && file.isFile()) {
                // The file is removed now so later reads cannot pick up its old contents.
                file.delete();
            }
        }
        catch (Throwable e) {}
    }

    public static void resetUserFields() {
        UserSession.getInstance();
        // Keys are kept in a set, so each is handled once. HashSet gives no fixed iteration order,
        // but each key is processed on its own, so the order has no effect.
        Set<String> fieldsToClear = new HashSet<>(100);
        fieldsToClear.add("userId");
        fieldsToClear.add("userLoginDate");
        fieldsToClear.add("FirstName");
        fieldsToClear.add("LastName");
        fieldsToClear.add("Weight");
        fieldsToClear.add("Height");
        fieldsToClear.add("Gender");
        fieldsToClear.add("membershipStatus");
        fieldsToClear.add("goldSince");
        fieldsToClear.add("uidt");
        fieldsToClear.add("Year");
        fieldsToClear.add("Month");
        fieldsToClear.add("Day");
        fieldsToClear.add("CountryCode");
        fieldsToClear.add("Birthdate");
        fieldsToClear.add("paymentProvider");
        fieldsToClear.add("Unit");
        fieldsToClear.add("AvatarUrl");
        fieldsToClear.add("AvatarUpdatedAt");
        fieldsToClear.add("LoginType");
        fieldsToClear.add("EMail");
        fieldsToClear.add("MY_FITNESS_PAL_CONNECTED");
        fieldsToClear.add("docomoConnected");
        fieldsToClear.add("docomoId");
        fieldsToClear.add("docomoEmail");
        fieldsToClear.add("docomoContractStatus");
        fieldsToClear.add("GOOGLE_FIT_CONNECTED");
        fieldsToClear.add("googleFitSyncStart");
        fieldsToClear.add("GOOGLE_DRADATRO_CONNECTED");
        fieldsToClear.add("GamificationLastUpdatedAt");
        fieldsToClear.add("heartrateLastUpdatedAt");
        fieldsToClear.add("lastV2SessionSyncAt");
        fieldsToClear.add("lastV2SessionSyncAtLocalTime");

        fieldsToClear.add("lastV3SessionSyncUntil");
        fieldsToClear.add("lastV3SessionSyncAtLocalTime");
        fieldsToClear.add("lastSampleSyncCompletedAtLocal");
        fieldsToClear.add("isDefaultWeight");
        fieldsToClear.add("isDefaultHeight");
        fieldsToClear.add("isDefaultActivityLevel");
        fieldsToClear.add("agbAccepted");
        fieldsToClear.add("hasBirthday");
        fieldsToClear.add("UnitSystem");
        fieldsToClear.add("UnitSystemTemperature");
        fieldsToClear.add("UnitSystemWeight");
        fieldsToClear.add("createdAt");
        fieldsToClear.add("BodyFatPercentage");
        fieldsToClear.add("scheduledOrbitDeviceIdToRemove");
        fieldsToClear.add("scheduledLibraDeviceIdToRemove");
        fieldsToClear.add("ActivityLevel");
        fieldsToClear.add("isJawboneConnected");
        fieldsToClear.add("privacySettingId");
        fieldsToClear.add("isLeaderboardCoreVisible");
        fieldsToClear.add("isLeaderboardMeVisible");

        // A key is skipped when no PreferenceField is registered under it or when PreferenceReader
        // returns null, and that field is left as it was.
        for (String key : fieldsToClear) {
            PreferenceField field = PreferenceField.getField(key);
            if (field == null)
                continue;
            Object value = PreferenceReader.get(key);
            if (value == null) {
                continue;
            }
            // a value of the field's own type is stored as it is
            if (field.getType().equals(value.getClass()))
                field.set(value);
            // a string value for a field with a converter has to be parsed first
            else if (field.converter != null && value instanceof String) {
                // parse value and store it
                Object converted = PreferenceField.parseValue(field, (String) value);
                // When parsing yields null the field stays unchanged; values of another type are
                // also skipped when their field has no converter or the value is not a string.
                if (converted != null)
                    field.set(converted);
            }
        }
    }
}

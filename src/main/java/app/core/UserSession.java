/*
 * Keeps the signed-in user's profile, account links, unit choices and sync timestamps as
 * PreferenceField entries, each with a storage key and a default, in one lazily created shared
 * instance. updateFromUserData copies a server UserData into these fields and mostly skips null
 * values. It also derives membership and gold-since from the subscription list, queues unit
 * changes to the main thread, and stores the newest LIBRA-family sport device in SportDeviceCache.
 * resetToDefaults restores most fields and then tells other components. getAge and isOlderThan13
 * compute age from the stored birthdate.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import at.dradatro.server.comm.resources.data.user.SubscriptionData;
import at.dradatro.server.comm.resources.data.user.UserData;
import at.dradatro.server.comm.resources.data.user.v2.UserSportDevice;

import com.dradatro.android.common.contentProvider.DradatroDeviceCache;
import com.dradatro.android.common.contentProvider.UserContentProviderManager;
import com.dradatro.android.common.util.DradatroBaseApplication;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class UserSession {
    /**
     * Volatile is required for the double-checked locking in getInstance; without it another
     * thread could see the reference before the constructor's writes.
     */
    private static volatile UserSession instance;
    /**
     * Bound to the main looper, so posted work runs on the main thread even when the instance was
     * built on another thread; updateFromUserData uses it for the three unit fields.
     */
    private final Handler mainHandler;
    /**
     * A value of -1 means no user; isLoggedIn and isAnyLoginConnected both test against it, and
     * resetToDefaults restores it.
     */
    public PreferenceField<Long> userId;
    public PreferenceField<Long> userLoginDate;
    public PreferenceField<CharSequence> email;
    /**
     * Login type codes read here: 1 counts for isLoggedIn, and 2, 3 and 5 select the facebook,
     * google and docomo labels in getLoginTypeName.
     */
    public PreferenceField<Integer> loginType;
    public PreferenceField<String> firstName;
    public PreferenceField<String> lastName;
    public PreferenceField<Float> height;
    public PreferenceField<Float> weight;
    public PreferenceField<String> gender;
    public PreferenceField<String> membershipStatus;
    public PreferenceField<String> paymentProvider;
    /**
     * Set by updateFromUserData to the earliest paid contract start among the subscriptions, or -1
     * when none qualifies.
     */
    public PreferenceField<Long> goldSince;
    public PreferenceField<String> uidt;
    public PreferenceField<Calendar> birthdate;
    public PreferenceField<String> countryCode;
    public PreferenceField<String> avatarUrl;
    public PreferenceField<Long> avatarUpdatedAt;
    public PreferenceField<Long> gamificationLastUpdatedAt;
    public PreferenceField<Boolean> myFitnessPalConnected;
    public PreferenceField<Boolean> docomoConnected;
    public PreferenceField<String> docomoId;
    public PreferenceField<String> docomoEmail;
    public PreferenceField<Integer> docomoContractStatus;
    public PreferenceField<Boolean> googleFitConnected;
    public PreferenceField<Long> googleFitSyncStart;
    public PreferenceField<Boolean> googleDradatroConnected;
    public PreferenceField<Long> heartrateLastUpdatedAt;
    public PreferenceField<Long> lastV2SessionSyncAt;
    public PreferenceField<Long> lastV2SessionSyncAtLocalTime;
    public PreferenceField<Long> lastV3SessionSyncUntil;
    public PreferenceField<Long> lastV3SessionSyncAtLocalTime;
    private PreferenceField<Long> lastSampleSyncCompletedAtLocal;
    public PreferenceField<Boolean> isDefaultWeight;
    public PreferenceField<Boolean> isDefaultHeight;
    public PreferenceField<Boolean> isDefaultActivityLevel;
    public PreferenceField<Boolean> agbAccepted;
    public PreferenceField<Boolean> hasBirthday;
    public PreferenceField<Integer> unitSystem;
    public PreferenceField<Integer> unitSystemTemperature;
    public PreferenceField<Integer> unitSystemWeight;
    public PreferenceField<Long> createdAt;
    public PreferenceField<Float> bodyFatPercentage;
    public PreferenceField<String> scheduledOrbitDeviceIdToRemove;
    /**
     * syncSportDevices leaves the cache alone when the newest LIBRA device's udid equals this
     * value; resetToDefaults does not clear it.
     */
    public PreferenceField<String> scheduledLibraDeviceIdToRemove;
    /**
     * A null or empty deviceId means no device is cached; syncSportDevices fills the cache only in
     * that state.
     */
    private final SportDeviceCache sportDeviceCache;
    public PreferenceField<Integer> activityLevel;
    public PreferenceField<Boolean> isJawboneConnected;
    public PreferenceField<String> privacySettingId;
    public PreferenceField<Boolean> isLeaderboardCoreVisible;
    public PreferenceField<Boolean> isLeaderboardMeVisible;
    public PreferenceField<Boolean> premiumUnlockWelcomeDialogShown;

    /**
     * Each field pairs a value type, a storage key and a default, with an optional converter for
     * the stored form; the defaults here are what resetToDefaults writes back.
     */
    private UserSession() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.userId = new PreferenceField(Long.class, "userId", Long.valueOf(-1));
        this.userLoginDate = new PreferenceField(Long.class, "userLoginDate", Long.valueOf(-1));
        this.email = new PreferenceField(CharSequence.class, "EMail", "", PreferenceField.STRING_CONVERTER);
        this.loginType = new PreferenceField(Integer.class, "LoginType", Integer.valueOf(1));
        this.firstName = new PreferenceField(String.class, "FirstName", "");
        this.lastName = new PreferenceField(String.class, "LastName", "");
        this.height = new PreferenceField(Float.class, "Height", Float.valueOf(1.8f), PreferenceField.FLOAT_CONVERTER);
        this.weight = new PreferenceField(Float.class, "Weight", Float.valueOf(75.0f), PreferenceField.FLOAT_CONVERTER);
        this.gender = new PreferenceField(String.class, "Gender", "m");
        this.membershipStatus = new PreferenceField(String.class, "membershipStatus", "basic");
        this.paymentProvider = new PreferenceField(String.class, "paymentProvider", "");
        this.goldSince = new PreferenceField(Long.class, "goldSince", Long.valueOf(-1));
        this.uidt = new PreferenceField(String.class, "uidt", "");
        // Stored through CalendarMapper: before a real birthday is stored it reads as
        // DatePreference's default date, 1970-01-01, and hasBirthday stays false.
        this.birthdate = new PreferenceField(Calendar.class, "Birthdate", Calendar.getInstance(), new CalendarMapper());
        this.countryCode = new PreferenceField(String.class, "CountryCode", "AT");
        this.avatarUrl = new PreferenceField(String.class, "AvatarUrl", "");
        this.avatarUpdatedAt = new PreferenceField(Long.class, "AvatarUpdatedAt", Long.valueOf(0));
        this.gamificationLastUpdatedAt = new PreferenceField(Long.class, "GamificationLastUpdatedAt", Long.valueOf(0));
        this.myFitnessPalConnected = new PreferenceField(Boolean.class, "MY_FITNESS_PAL_CONNECTED", Boolean.valueOf(false));
        this.docomoConnected = new PreferenceField(Boolean.class, "docomoConnected", Boolean.valueOf(false));
        this.docomoId = new PreferenceField(String.class, "docomoId", "");
        this.docomoEmail = new PreferenceField(String.class, "docomoEmail", "");
        this.docomoContractStatus = new PreferenceField(Integer.class, "docomoContractStatus", Integer.valueOf(-1));
        this.googleFitConnected = new PreferenceField(Boolean.class, "GOOGLE_FIT_CONNECTED", Boolean.valueOf(false));
        this.googleFitSyncStart = new PreferenceField(Long.class, "googleFitSyncStart", Long.valueOf(Long.MAX_VALUE));
        this.googleDradatroConnected = new PreferenceField(Boolean.class, "GOOGLE_DRADATRO_CONNECTED", Boolean.valueOf(false));
        this.heartrateLastUpdatedAt = new PreferenceField(Long.class, "heartrateLastUpdatedAt", Long.valueOf(0));
        this.lastV2SessionSyncAt = new PreferenceField(Long.class, "lastV2SessionSyncAt", Long.valueOf(1));
        this.lastV2SessionSyncAtLocalTime = new PreferenceField(Long.class, "lastV2SessionSyncAtLocalTime", Long.valueOf(1));
        this.lastV3SessionSyncUntil = new PreferenceField(Long.class, "lastV3SessionSyncUntil", Long.valueOf(1));
        this.lastV3SessionSyncAtLocalTime = new PreferenceField(Long.class, "lastV3SessionSyncAtLocalTime", Long.valueOf(1));
        this.lastSampleSyncCompletedAtLocal = new PreferenceField(Long.class, "lastSampleSyncCompletedAtLocal", Long.valueOf(1));
        this.isDefaultWeight = new PreferenceField(Boolean.class, "isDefaultWeight", Boolean.valueOf(false));
        this.isDefaultHeight = new PreferenceField(Boolean.class, "isDefaultHeight", Boolean.valueOf(false));
        this.isDefaultActivityLevel = new PreferenceField(Boolean.class, "isDefaultActivityLevel", Boolean.valueOf(false));
        this.agbAccepted = new PreferenceField(Boolean.class, "agbAccepted", Boolean.valueOf(false));
        this.hasBirthday = new PreferenceField(Boolean.class, "hasBirthday", Boolean.valueOf(false));
        this.unitSystem = new PreferenceField(Integer.class, "UnitSystem", Integer.valueOf(1), PreferenceField.INT_CONVERTER);
        this.unitSystemTemperature = new PreferenceField(Integer.class, "UnitSystemTemperature", Integer.valueOf(0), PreferenceField.INT_CONVERTER);
        this.unitSystemWeight = new PreferenceField(Integer.class, "UnitSystemWeight", Integer.valueOf(0), PreferenceField.INT_CONVERTER);
        this.createdAt = new PreferenceField(Long.class, "createdAt", Long.valueOf(-1), PreferenceField.LONG_CONVERTER);
        this.bodyFatPercentage = new PreferenceField(Float.class, "BodyFatPercentage", Float.valueOf(-1));
        this.scheduledOrbitDeviceIdToRemove = new PreferenceField(String.class, "scheduledOrbitDeviceIdToRemove", "");
        this.scheduledLibraDeviceIdToRemove = new PreferenceField(String.class, "scheduledLibraDeviceIdToRemove", "");
        this.sportDeviceCache = new SportDeviceCache();
        this.activityLevel = new PreferenceField(Integer.class, "ActivityLevel", Integer.valueOf(4));
        this.isJawboneConnected = new PreferenceField(Boolean.class, "isJawboneConnected", Boolean.valueOf(false));
        this.privacySettingId = new PreferenceField(String.class, "privacySettingId", "");
        this.isLeaderboardCoreVisible = new PreferenceField(Boolean.class, "isLeaderboardCoreVisible", Boolean.valueOf(true));
        this.isLeaderboardMeVisible = new PreferenceField(Boolean.class, "isLeaderboardMeVisible", Boolean.valueOf(true));
        this.premiumUnlockWelcomeDialogShown = new PreferenceField(Boolean.class, "premiumUnlockWelcomeDialogShown", Boolean.valueOf(true));
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test keeps two threads that both passed the outer test from each building one.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public final boolean isLoggedIn() {
        // Both conditions are needed: with userId 42 and loginType 2 this is false, while
        // isAnyLoginConnected is true.
        return this.userId.get().longValue() != -1 && this.loginType.get().equals(Integer.valueOf(1));
    }

    public static boolean hasValidSession() {
        // Static and independent of the stored fields; it asks the FacebookHelper for the
        // application instance.
        return FacebookHelper.getInstance(DradatroBaseApplication.getInstance()).hasValidSession();
    }

    /**
     * Types 2, 3 and 5 give localized names; every other type, including 1, falls back to the
     * stored email text, which is empty by default.
     */
    public final String getLoginTypeName(FragmentActivity activity) {
        if (this.loginType.get().equals(Integer.valueOf(2))) {
            return activity.getString(R.string.facebook);
        }
        if (this.loginType.get().equals(Integer.valueOf(3))) {
            return activity.getString(R.string.google);
        }
        if (this.loginType.get().equals(Integer.valueOf(5))) {
            return activity.getString(R.string.docomo);
        }
        return this.email.get().toString();
    }

    public final boolean isAnyLoginConnected() {
        // True only when a user id is stored and the type is 1, 2, 3 or 5; with userId set,
        // isLoggedIn reduces to the type 1 test. For example, type 4 gives false.
        if (this.userId.get().longValue() != -1 && (isLoggedIn() || this.loginType.get().equals(Integer.valueOf(2)) || this.loginType.get().equals(Integer.valueOf(3)) || this.loginType.get().equals(Integer.valueOf(5)))) {
            return true;
        }
        return false;
    }

    /**
     * Clears only the changed marker on a subset of fields and leaves their stored values as they
     * are.
     */
    public final void clearDefaultFlags() {
        ((PreferenceField) this.firstName).changed = false;
        ((PreferenceField) this.lastName).changed = false;
        this.height.changed = false;
        this.weight.changed = false;
        this.gender.changed = false;
        this.membershipStatus.changed = false;
        this.goldSince.changed = false;
        this.birthdate.changed = false;
        this.countryCode.changed = false;
        this.avatarUrl.changed = false;
        this.gamificationLastUpdatedAt.changed = false;
        this.heartrateLastUpdatedAt.changed = false;
        this.lastV2SessionSyncAt.changed = false;
        this.hasBirthday.changed = false;
        this.unitSystem.changed = false;
        this.unitSystemTemperature.changed = false;
        this.unitSystemWeight.changed = false;
        this.scheduledOrbitDeviceIdToRemove.changed = false;
        this.activityLevel.changed = false;
        this.bodyFatPercentage.changed = false;
    }

    /**
     * Writes defaults into the login, profile, sync and unit fields; fields not listed, such as
     * paymentProvider, docomoId, agbAccepted and bodyFatPercentage, keep their values.
     */
    public final void resetToDefaults() {
        this.loginType.set(this.loginType.defaultValue);
        this.userLoginDate.set(this.userLoginDate.defaultValue);
        this.userId.set(this.userId.defaultValue);
        this.uidt.set(this.uidt.defaultValue);
        this.email.set(this.email.defaultValue);
        this.docomoConnected.set(this.docomoConnected.defaultValue);
        this.docomoContractStatus.set(this.docomoContractStatus.defaultValue);
        this.goldSince.set(this.goldSince.defaultValue);
        this.membershipStatus.set(this.membershipStatus.defaultValue);
        this.myFitnessPalConnected.set(this.myFitnessPalConnected.defaultValue);
        this.googleFitConnected.set(this.googleFitConnected.defaultValue);
        this.avatarUrl.set(this.avatarUrl.defaultValue);
        this.birthdate.set(this.birthdate.defaultValue);
        this.countryCode.set(this.countryCode.defaultValue);
        ((PreferenceField) this.firstName).set(((PreferenceField) this.firstName).defaultValue);
        // Only the cached device id is cleared here, so the other SportDeviceCache fields keep
        // their values.
        this.sportDeviceCache.deviceId.set(this.sportDeviceCache.deviceId.defaultValue);
        this.createdAt.set(this.createdAt.defaultValue);
        this.gender.set(this.gender.defaultValue);
        this.membershipStatus.set(this.membershipStatus.defaultValue);
        this.goldSince.set(this.goldSince.defaultValue);
        this.height.set(this.height.defaultValue);
        ((PreferenceField) this.lastName).set(((PreferenceField) this.lastName).defaultValue);
        this.weight.set(this.weight.defaultValue);
        this.myFitnessPalConnected.set(this.myFitnessPalConnected.defaultValue);
        this.googleFitConnected.set(this.googleFitConnected.defaultValue);
        this.googleDradatroConnected.set(this.googleDradatroConnected.defaultValue);
        this.googleFitSyncStart.set(this.googleFitSyncStart.defaultValue);
        this.gamificationLastUpdatedAt.set(this.gamificationLastUpdatedAt.defaultValue);
        this.heartrateLastUpdatedAt.set(this.heartrateLastUpdatedAt.defaultValue);
        this.lastV2SessionSyncAt.set(this.lastV2SessionSyncAt.defaultValue);
        this.lastV2SessionSyncAtLocalTime.set(this.lastV2SessionSyncAtLocalTime.defaultValue);
        this.lastV3SessionSyncUntil.set(this.lastV3SessionSyncUntil.defaultValue);
        this.lastV3SessionSyncAtLocalTime.set(this.lastV3SessionSyncAtLocalTime.defaultValue);
        this.hasBirthday.set(this.hasBirthday.defaultValue);
        // These three are written as false directly, which matches their declared defaults.
        this.isDefaultWeight.set(Boolean.valueOf(false));
        this.isDefaultHeight.set(Boolean.valueOf(false));
        this.isDefaultActivityLevel.set(Boolean.valueOf(false));
        this.unitSystem.set(this.unitSystem.defaultValue);
        this.unitSystemTemperature.set(this.unitSystemTemperature.defaultValue);
        this.unitSystemWeight.set(this.unitSystemWeight.defaultValue);
        this.scheduledOrbitDeviceIdToRemove.set(this.scheduledOrbitDeviceIdToRemove.defaultValue);
        this.activityLevel.set(this.activityLevel.defaultValue);
        this.isJawboneConnected.set(this.isJawboneConnected.defaultValue);
        this.privacySettingId.set(this.privacySettingId.defaultValue);
        this.isLeaderboardCoreVisible.set(this.isLeaderboardCoreVisible.defaultValue);
        this.isLeaderboardMeVisible.set(this.isLeaderboardMeVisible.defaultValue);
        this.premiumUnlockWelcomeDialogShown.set(this.premiumUnlockWelcomeDialogShown.defaultValue);
        // Runs after all resets, so the event is built from the reset userId and carries -1.
        EventBus.getDefault().post(new TimedItem(this.userId.get().longValue()));
        AdvertisingIdStore.reset();
        // Called after userId is reset, so it runs with the cleared id, as the same call does at
        // the end of updateFromUserData with the new data.
        PushWooshHelper.syncUserId();
        DradatroDeviceCache.invalidate();
    }

    /**
     * Before a Facebook login (type 2) whose session expired is asked again: the expired Facebook
     * session is dropped, so that it no longer counts as signed in while the login dialog waits.
     */
    public final void prepareRelogin() {
        // The logout happens whatever loginType is stored.
        FacebookHelper.getInstance(DradatroBaseApplication.getInstance()).logout();
    }

    public final void updateFromUserData(UserData userData) {
        // First and last name are written even when the server sends null; most later fields are
        // written only when present.
        this.firstName.setFromPrefs(userData.getFirstName());
        this.lastName.setFromPrefs(userData.getLastName());
        if (userData.getHeight() != null) {
            this.height.setFromPrefs(userData.getHeight());
        }
        if (userData.getIsDefaultHeight() != null) {
            this.isDefaultHeight.set(userData.getIsDefaultHeight());
        }
        if (userData.getActivityLevel() != null) {
            this.activityLevel.setFromPrefs(userData.getActivityLevel());
        }
        if (userData.getIsDefaultActivityLevel() != null) {
            this.isDefaultActivityLevel.set(userData.getIsDefaultActivityLevel());
        }
        if (userData.getWeight() != null) {
            this.weight.setFromPrefs(userData.getWeight());
        }
        if (userData.getIsDefaultWeight() != null) {
            this.isDefaultWeight.set(userData.getIsDefaultWeight());
        }
        if (userData.getCreatedAt() != null) {
            this.createdAt.set(Long.valueOf(userData.getCreatedAt().getTime()));
        }
        // Avatar URLs with the Google profile-photo prefix are ignored and the current avatar
        // stays.
        if (userData.getAvatarUrl() != null && !userData.getAvatarUrl().startsWith("https://plus.google.com/s2/photos/profile/")) {
            // Both forms become "big.avatar.?": "x/original.avatar?v=3" turns into
            // "x/big.avatar.?v=3", and the second replace cannot match that result because a dot
            // follows "avatar".
            String replace = userData.getAvatarUrl().replace("original.avatar?", "big.avatar.?").replace("big.avatar?", "big.avatar.?");
            // Written only when the rewritten URL differs from the stored one.
            if (!replace.equals(this.avatarUrl.get())) {
                this.avatarUrl.setFromPrefs(replace);
            }
        }
        if (userData.getUnit() != null) {
            // Server unit byte 0 maps to 1 and any other byte maps to 2; for example, 3 also gives
            // 2.
            final Integer valueOf = Integer.valueOf(userData.getUnit() == (byte) 0 ? 1 : 2);
            final PreferenceField preferenceField = this.unitSystem;
            // The write is queued on the main thread, so code reading unitSystem right after this
            // method returns may still see the old value.
            mainHandler.post(new Runnable() {
                private final boolean fromPrefs = true;

                @Override
                public final void run() {
                    if (this.fromPrefs) {
                        preferenceField.setFromPrefs(valueOf);
                    } else {
                        preferenceField.set(valueOf);
                    }
                }
            });
        }
        if (userData.getWeightUnit() != null) {
            int i = userData.getWeightUnit().intValue();
            // Weight unit 2 is stored as 1; 0 and 1, and any other value, are stored unchanged.
            final Integer weightValue = Integer.valueOf(i == 2 ? 1 : i);
            final PreferenceField preferenceField2 = this.unitSystemWeight;
            mainHandler.post(new Runnable() {
                private final boolean fromPrefs = true;

                @Override
                public final void run() {
                    if (this.fromPrefs) {
                        preferenceField2.setFromPrefs(weightValue);
                    } else {
                        preferenceField2.set(weightValue);
                    }
                }
            });
        }
        if (userData.getTemperatureUnit() != null) {
            final PreferenceField preferenceField3 = this.unitSystemTemperature;
            // The temperature unit is stored as received, through the same main-thread queue.
            final Integer temperatureUnit = userData.getTemperatureUnit();
            mainHandler.post(new Runnable() {
                private final boolean fromPrefs = true;

                @Override
                public final void run() {
                    if (this.fromPrefs) {
                        preferenceField3.setFromPrefs(temperatureUnit);
                    } else {
                        preferenceField3.set(temperatureUnit);
                    }
                }
            });
        }
        if (userData.getGender() != null) {
            this.gender.setFromPrefs(userData.getGender().toLowerCase());
        }
        if (userData.getMembershipStatus() != null) {
            this.membershipStatus.setFromPrefs(userData.getMembershipStatus());
        }
        // Tracks the smallest paid contract start among subscriptions with status "paid" and a
        // start value; for starts 500 and 300 it ends at 300, and stays -1 when none qualifies.
        long paidSince = -1L;
        if (userData.getSubscriptions() != null) {
            for (SubscriptionData subscriptionData : userData.getSubscriptions()) {
                if (!(subscriptionData.getStatus() == null || !subscriptionData.getStatus().equals("paid") || subscriptionData.getPaidContractSince() == null)) {
                    if (subscriptionData.getPaidContractSince().longValue() < paidSince || paidSince == -1) {
                        paidSince = subscriptionData.getPaidContractSince().longValue();
                    }
                }
                // Each subscription builds its own level, and membershipStatus is written at the
                // end of every pass. So the last subscription in the list decides it and overrides
                // the value set from getMembershipStatus above. An active gold "trial" gives
                // "gold.trial", an active gold with another status gives "gold", and an inactive
                // or non-gold plan gives "".
                String level = new String();
                if (subscriptionData.getActive()) {
                    if (subscriptionData.getPlanName().equals("gold")) {
                        level = level + subscriptionData.getPlanName();
                        if (subscriptionData.getStatus().equals("paid")) {
                            level = level + "." + subscriptionData.getStatus();
                        } else if (subscriptionData.getStatus().equals("trial")) {
                            level = level + "." + subscriptionData.getStatus();
                        } else if (subscriptionData.getStatus().equals("gift")) {
                            level = level + "." + subscriptionData.getStatus();
                        } else if (subscriptionData.getStatus().equals("activated")) {
                            level = level + "." + subscriptionData.getStatus();
                        }
                    }
                    // Each active subscription with a provider overwrites paymentProvider, so the
                    // last such one wins.
                    if (subscriptionData.getPaymentProvider() != null) {
                        this.paymentProvider.setFromPrefs(subscriptionData.getPaymentProvider());
                    }
                }
                this.membershipStatus.setFromPrefs(level);
            }
            // Written whenever the list is non-null, so an empty list or one without a qualifying
            // paid subscription stores -1.
            this.goldSince.setFromPrefs(Long.valueOf(paidSince));
        }
        if (userData.getCountryCode() != null) {
            this.countryCode.setFromPrefs(userData.getCountryCode());
        }
        if (userData.getBirthday() != null) {
            setBirthdayFromMillis(userData.getBirthday().longValue());
        }
        if (userData.getAgbAccepted() != null) {
            this.agbAccepted.set(userData.getAgbAccepted());
        }
        // The same activity level is written a second time, this time through set.
        if (userData.getActivityLevel() != null) {
            this.activityLevel.set(userData.getActivityLevel());
        }
        // The local device cache is updated first; then the content provider gets the full device
        // list with the current user id.
        syncSportDevices(userData.getSportDevices());
        UserContentProviderManager.getInstance(DradatroBaseApplication.getInstance()).syncDevices(userData.getSportDevices(), this.userId.get().longValue());
        // A missing or empty docomo id resets the connected flag and contract status to false and
        // -1 but keeps the stored docomoId; a present id marks the link and uses contract status 0
        // when the server gives none.
        if (userData.getDocomoUserId() == null || userData.getDocomoUserId().length() <= 0) {
            this.docomoContractStatus.set(this.docomoContractStatus.defaultValue);
            this.docomoConnected.set(this.docomoConnected.defaultValue);
        } else {
            this.docomoConnected.set(Boolean.valueOf(true));
            this.docomoId.set(userData.getDocomoUserId());
            if (userData.getDocomoContractStatus() != null) {
                this.docomoContractStatus.set(userData.getDocomoContractStatus());
            } else {
                this.docomoContractStatus.set(Integer.valueOf(0));
            }
        }
        if (userData.getEmail() != null) {
            this.email.setFromPrefs(userData.getEmail());
        }
        if (userData.getUidt() != null) {
            this.uidt.setFromPrefs(userData.getUidt());
        }
        // Only a positive fat ratio is stored; null, 0 or negative values keep the previous
        // percentage.
        if (!(userData.getFatRatio() == null || userData.getFatRatio().floatValue() <= 0.0f)) {
            this.bodyFatPercentage.set(userData.getFatRatio());
        }
        // Runs last, so it sees all the fields written above.
        PushWooshHelper.syncUserId();
    }

    /**
     * Copies only day, month and year of the given instant into a calendar for now, keeping the
     * current time of day. Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR, and both
     * calendars use the default time zone.
     */
    public final void setBirthdayFromMillis(long millis) {
        Calendar date = new GregorianCalendar();
        date.setTimeInMillis(millis);
        Calendar instance = Calendar.getInstance();
        // Calendar.set defers recomputation, so setting day 31 before the month does not roll over
        // into the next month.
        instance.set(5, date.get(5));
        instance.set(2, date.get(2));
        instance.set(1, date.get(1));
        // hasBirthday is marked before the date is stored.
        this.hasBirthday.set(Boolean.valueOf(true));
        this.birthdate.setFromPrefs(instance);
    }

    /**
     * Takes the year difference and subtracts one when this year's birthday is still ahead. With
     * equal months, today day 10 and birth day 15 give difference minus 1, while day 15 gives the
     * difference itself; months compare 0-based.
     */
    public final int getAge() {
        Calendar calendar = this.birthdate.get();
        Calendar instance = Calendar.getInstance();
        int i = instance.get(1) - calendar.get(1);
        if (instance.get(2) < calendar.get(2)) {
            return i - 1;
        }
        if (instance.get(2) != calendar.get(2) || instance.get(5) >= calendar.get(5)) {
            return i;
        }
        return i - 1;
    }

    /**
     * Chooses the LIBRA-family entry with the largest updatedAt; on a tie the earlier entry is
     * kept, and null entries or entries without a family are skipped. A null or empty list, or one
     * with no LIBRA entry, goes to clearSportDeviceIfConnected instead.
     */
    private void syncSportDevices(List<UserSportDevice> list) {
        if (list == null || list.isEmpty()) {
            clearSportDeviceIfConnected();
            return;
        }
        UserSportDevice userSportDevice = null;
        for (UserSportDevice userSportDevice2 : list) {
            if (!(userSportDevice2 == null || userSportDevice2.getFamily() == null || AppTypes.DeviceFamily.fromName(userSportDevice2.getFamily()) != AppTypes.DeviceFamily.LIBRA)) {
                if (userSportDevice == null) {
                    userSportDevice = userSportDevice2;
                } else if (userSportDevice.getUpdatedAt() < userSportDevice2.getUpdatedAt()) {
                    userSportDevice = userSportDevice2;
                }
            }
        }
        if (userSportDevice != null) {
            // Compares the raw server udid, before colon formatting, with the id scheduled for
            // removal; a match leaves the cache untouched.
            if (!this.scheduledLibraDeviceIdToRemove.get().equals(userSportDevice.getUdid())) {
                SportDeviceCache sportDeviceCache = this.sportDeviceCache;
                // Proceeds only when no device id is cached, so an existing cached device is never
                // replaced here.
                if (!(userSportDevice == null || (sportDeviceCache.deviceId.get() != null && !sportDeviceCache.deviceId.get().equals("")))) {
                    String udid = userSportDevice.getUdid();
                    if (udid != null) {
                        // insert a colon before every pair of characters after the first
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < udid.length(); i++) {
                            // For example, "AABBCC" becomes "AA:BB:CC".
                            if (i > 0 && i % 2 == 0) {
                                stringBuilder.append(":");
                            }
                            stringBuilder.append(udid.charAt(i));
                        }
                        udid = stringBuilder.toString();
                    }
                    sportDeviceCache.deviceId.set(udid);
                    sportDeviceCache.syncedWithWebservice.set(Boolean.valueOf(true));
                    sportDeviceCache.model.set(userSportDevice.getName());
                    sportDeviceCache.manufacturer.set(userSportDevice.getVendor());
                    // The version needs at least three comma-separated parts, as in
                    // "HW:1,SW:2,FW:3". With fewer, the method returns after storing the id, model
                    // and vendor, so the version fields are not updated.
                    String[] split = userSportDevice.getVersion().split(",");
                    if (split == null || split.length < 3) {
                        return;
                    }
                    // Each version is requested by its prefix and stored only when parseValue
                    // returns non-null; otherwise the previous value stays.
                    String str2 = SportDeviceCache.parseValue(split, "HW:");
                    if (str2 != null) {
                        sportDeviceCache.hardwareVersion.set(str2);
                    }
                    str2 = SportDeviceCache.parseValue(split, "SW:");
                    if (str2 != null) {
                        sportDeviceCache.softwareVersion.set(str2);
                    }
                    str2 = SportDeviceCache.parseValue(split, "FW:");
                    if (str2 != null) {
                        sportDeviceCache.firmwareVersion.set(str2);
                    }
                }
                return;
            }
            return;
        }
        clearSportDeviceIfConnected();
    }

    private void clearSportDeviceIfConnected() {
        SportDeviceCache sportDeviceCache = this.sportDeviceCache;
        // Acts only when a device id is cached and was filled from the server sync; a cached
        // device with syncedWithWebservice false is kept.
        if ((sportDeviceCache.deviceId.get() == null || sportDeviceCache.deviceId.get().equals("")) ? false : true) {
            if (this.sportDeviceCache.syncedWithWebservice.get().booleanValue()) {
                this.sportDeviceCache.resetAll();
            }
        }
    }

    public final boolean isOlderThan13() {
        if (this.birthdate.get() == null) {
            return false;
        }
        long timeInMillis = this.birthdate.get().getTimeInMillis();
        // A stored instant of exactly 0 ms is treated as no birthday and gives false.
        if (timeInMillis == 0) {
            return false;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeInMillis);
        Calendar instance2 = Calendar.getInstance();
        // Moves now back 13 years; the result is true only when the birth instant lies strictly
        // before that point.
        instance2.add(1, -13);
        return instance.before(instance2);
    }
}

/*
 * Holds the server-driven settings as PreferenceFields, each built with its value type, the key it
 * is stored under and the value it reads as before anything is stored. The defaults are zero,
 * false or an empty string, so a feature reads as off or zero until the settings arrive. Every key
 * equals its field's name except the one shared with AppPreferences, so renaming a field keeps its
 * stored value but changing a key string loses it.
 */
package app.core;

/**
 * Flags the server sends in its app settings (AppSettingsListener sets them), one stored value
 * each. upsellingAdFrequencySessionCompleted shares its key with AppPreferences's field.
 */
public final class FeatureFlags
{
    /**
     * Made with the raw PreferenceField type, so the compiler does not check the class argument or
     * the default against the field's type argument; a default such as 0 for a Long field would
     * still compile.
     */
    public PreferenceField<Long> adRequestInterval = new PreferenceField(Long.class, "adRequestInterval", 0L);
    /**
     * The key starts with a capital letter to match the field in AppPreferences; both fields read
     * and write the same stored value, so changing this string separates them.
     */
    public PreferenceField<Integer> upsellingAdFrequencySessionCompleted = new PreferenceField(Integer.class, "UpsellingAdFrequencySessionCompleted", 0);
    public PreferenceField<Boolean> enableCrossPromoScreen = new PreferenceField(Boolean.class, "enableCrossPromoScreen", false);
    public PreferenceField<Boolean> loginRequiredForPromoCode = new PreferenceField(Boolean.class, "loginRequiredForPromoCode", false);
    public PreferenceField<Long> usersMeRequestGuardInterval = new PreferenceField(Long.class, "usersMeRequestGuardInterval", 0L);
    public PreferenceField<Boolean> liteToPremiumActive = new PreferenceField(Boolean.class, "liteToPremiumActive", false);
    /**
     * Like the other Long settings it reads 0 until the server sends a value, so code using it as
     * a period has to cope with zero.
     */
    public PreferenceField<Long> elevationServiceRefreshRate = new PreferenceField(Long.class, "elevationServiceRefreshRate", 0L);
    public PreferenceField<Float> goodGpsAccuracy = new PreferenceField(Float.class, "goodGpsAccuracy", 0f);
    public PreferenceField<Long> gpsLostTimeout = new PreferenceField(Long.class, "gpsLostTimeout", 0L);
    public PreferenceField<Float> maxAverageFilterDistanceFactor = new PreferenceField(Float.class, "maxAverageFilterDistanceFactor", 0f);
    public PreferenceField<Integer> maxGeoImageSize = new PreferenceField(Integer.class, "maxGeoImageSize", 0);
    public PreferenceField<Long> maxGpsPositionAge = new PreferenceField(Long.class, "maxGpsPositionAge", 0L);
    public PreferenceField<Integer> liveTrackingMaxNumberOfLocations = new PreferenceField(Integer.class, "liveTrackingMaxNumberOfLocations", 0);
    public PreferenceField<Float> maxValidGpsAccuracy = new PreferenceField(Float.class, "maxValidGpsAccuracy", 0f);
    public PreferenceField<Float> speedFilterForInvalidAcceleration = new PreferenceField(Float.class, "speedFilterForInvalidAcceleration", 0f);
    public PreferenceField<Long> liveTrackingUpdateInterval = new PreferenceField(Long.class, "liveTrackingUpdateInterval", 0L);
    public PreferenceField<Boolean> useDradatroElevationService = new PreferenceField(Boolean.class, "useDradatroElevationService", false);
    public PreferenceField<Integer> hrmDongleNoiseThreshold = new PreferenceField(Integer.class, "hrmDongleNoiseThreshold", 0);
    public PreferenceField<Float> flatGradientZoneBorderHigh = new PreferenceField(Float.class, "flatGradientZoneBorderHigh", 0f);
    public PreferenceField<Float> flatGradientZoneBorderLow = new PreferenceField(Float.class, "flatGradientZoneBorderLow", 0f);
    public PreferenceField<Long> weatherCacheTimeout = new PreferenceField(Long.class, "weatherCacheTimeout", 0L);
    public PreferenceField<Float> goodGpsModuleQuality = new PreferenceField(Float.class, "goodGpsModuleQuality", 0f);
    public PreferenceField<Boolean> showRateDialog = new PreferenceField(Boolean.class, "showRateDialog", false);
    public PreferenceField<Float> elevationServiceCanyonThreshold = new PreferenceField(Float.class, "elevationServiceCanyonThreshold", 0f);
    /**
     * The only text setting; every other flag is a number or a boolean.
     */
    public PreferenceField<String> appTurboPromotionCode = new PreferenceField(String.class, "appTurboPromotionCode", "");
    public PreferenceField<Long> backgroundSyncGuardInterval = new PreferenceField(Long.class, "backgroundSyncGuardInterval", 0L);
    public PreferenceField<Long> backgroundSyncWindowDuration = new PreferenceField(Long.class, "backgroundSyncWindowDuration", 0L);
    public PreferenceField<Integer> backgroundSyncUtcOffset = new PreferenceField(Integer.class, "backgroundSyncUtcOffset", 0);
    /**
     * The enter and exit values are stored under separate keys, so the server can set them to
     * different values.
     */
    public PreferenceField<Float> minGpsAccuracyEnter = new PreferenceField(Float.class, "minGpsAccuracyEnter", 0f);
    public PreferenceField<Float> minGpsAccuracyExit = new PreferenceField(Float.class, "minGpsAccuracyExit", 0f);
    public PreferenceField<Boolean> autoPauseAllowed = new PreferenceField(Boolean.class, "autoPauseAllowed", false);
    public PreferenceField<Long> rnaCheckGuardInterval = new PreferenceField(Long.class, "rnaCheckGuardInterval", 0L);
    public PreferenceField<Boolean> enableNewRelic = new PreferenceField(Boolean.class, "enableNewRelic", false);
    public PreferenceField<Boolean> enableHockeyCrashReporting = new PreferenceField(Boolean.class, "enableHockeyCrashReporting", false);
}

/*
 * Read-only server configuration for the app, with one getter per field and three nested groups
 * for live tracking, background sync and auto pause; no shown code writes any field. Every value
 * is a wrapper or a String, so each use needs its own null check before unboxing.
 */
package at.dradatro.server.comm.resources.data.settings;

/**
 * Server-side settings of the app; a null value means the app's default.
 */
public class AppSettings {
    /**
     * Long, Integer and Float wrappers are mixed here; unboxing a null one into long, int or float
     * throws NullPointerException, so check it before doing arithmetic.
     */
    private Long adRequestInterval;
    private Integer upsellingAdFrequencySessionCompleted;
    private Boolean enableCrossPromoScreen;
    private Boolean loginRequiredForPromoCode;
    private Long usersMeRequestGuardInterval;
    private Boolean liteToPremiumActive;
    private Long elevationServiceRefreshRate;
    /**
     * Float, so a value such as 0.1 is held only approximately, and a comparison against a
     * threshold close to it can fall on either side.
     */
    private Float goodGpsAccuracy;
    private Long gpsLostTimeout;
    private Float maxAverageFilterDistanceFactor;
    private Integer maxGeoImageSize;
    private Long maxGpsPositionAge;
    /**
     * Nested group that is null unless filled; check it before calling its getters.
     */
    private LiveTracking liveTracking;
    private Float maxValidGpsAccuracy;
    private Float speedFilterForInvalidAcceleration;
    /**
     * Its getter is named isUseDradatroElevationService, not get..., unlike the other Boolean
     * getters here.
     */
    private Boolean useDradatroElevationService;
    private Integer hrmDongleNoiseThreshold;
    /**
     * The high and low borders are separate fields, and nothing here checks that low lies below
     * high.
     */
    private Float flatGradientZoneBorderHigh;
    private Float flatGradientZoneBorderLow;
    private Long weatherCacheTimeout;
    private Float goodGpsModuleQuality;
    private Boolean showRateDialog;
    private Float elevationServiceCanyonThreshold;
    /**
     * Plain String with no parsing here; null when unset.
     */
    private String appTurboPromotionCode;
    /**
     * Like liveTracking, this group and autoPause are null unless filled, so check them before
     * reading their members.
     */
    private BackgroundSync backgroundSync;
    private AutoPause autoPause;
    /**
     * Interval held as a Long; this class does not fix its unit.
     */
    private Long rnaCheckGuardInterval;
    private Boolean enableNewRelic;
    private Boolean enableHockeyCrashReporting;

    public Long getAdRequestInterval() {
        return adRequestInterval;
    }

    public Integer getUpsellingAdFrequencySessionCompleted() {
        return upsellingAdFrequencySessionCompleted;
    }

    public Boolean getEnableCrossPromoScreen() {
        return enableCrossPromoScreen;
    }

    public Boolean getLoginRequiredForPromoCode() {
        return loginRequiredForPromoCode;
    }

    public Long getUsersMeRequestGuardInterval() {
        return usersMeRequestGuardInterval;
    }

    public Boolean getLiteToPremiumActive() {
        return liteToPremiumActive;
    }

    public Long getElevationServiceRefreshRate() {
        return elevationServiceRefreshRate;
    }

    public Float getGoodGpsAccuracy() {
        return goodGpsAccuracy;
    }

    public Long getGpsLostTimeout() {
        return gpsLostTimeout;
    }

    public Float getMaxAverageFilterDistanceFactor() {
        return maxAverageFilterDistanceFactor;
    }

    public Integer getMaxGeoImageSize() {
        return maxGeoImageSize;
    }

    public Long getMaxGpsPositionAge() {
        return maxGpsPositionAge;
    }

    public LiveTracking getLiveTracking() {
        return liveTracking;
    }

    public Float getMaxValidGpsAccuracy() {
        return maxValidGpsAccuracy;
    }

    public Float getSpeedFilterForInvalidAcceleration() {
        return speedFilterForInvalidAcceleration;
    }

    /**
     * Returns the Boolean wrapper despite the is prefix, so the result can still be null.
     */
    public Boolean isUseDradatroElevationService() {
        return useDradatroElevationService;
    }

    public Integer getHrmDongleNoiseThreshold() {
        return hrmDongleNoiseThreshold;
    }

    public Float getFlatGradientZoneBorderHigh() {
        return flatGradientZoneBorderHigh;
    }

    public Float getFlatGradientZoneBorderLow() {
        return flatGradientZoneBorderLow;
    }

    public Long getWeatherCacheTimeout() {
        return weatherCacheTimeout;
    }

    public Float getGoodGpsModuleQuality() {
        return goodGpsModuleQuality;
    }

    public Boolean getShowRateDialog() {
        return showRateDialog;
    }

    public Float getElevationServiceCanyonThreshold() {
        return elevationServiceCanyonThreshold;
    }

    public String getAppTurboPromotionCode() {
        return appTurboPromotionCode;
    }

    public BackgroundSync getBackgroundSync() {
        return backgroundSync;
    }

    public AutoPause getAutoPause() {
        return autoPause;
    }

    /**
     * Returns the interval as stored; any conversion to a time unit is left to the caller.
     */
    public Long getRnaCheckGuardInterval() {
        return rnaCheckGuardInterval;
    }

    public Boolean getEnableNewRelic() {
        return enableNewRelic;
    }

    public Boolean getEnableHockeyCrashReporting() {
        return enableHockeyCrashReporting;
    }

    /**
     * Live tracking settings.
     */
    public static class LiveTracking {
        /**
         * Integer wrapper, so null and zero are different results.
         */
        private Integer maxNumberOfLocations;
        private Long updateInterval;

        public Integer getMaxNumberOfLocations() {
            return maxNumberOfLocations;
        }

        public Long getUpdateInterval() {
            return updateInterval;
        }
    }

    /**
     * Background sync settings.
     */
    public static class BackgroundSync {
        private Long backgroundSyncGuardIntervalDuration;
        private Long backgroundSyncWindowDuration;
        /**
         * Integer offset kept apart from the two Long durations; any of the three may be null.
         */
        private Integer backgroundSyncUtcOffset;

        public Long getBackgroundSyncGuardIntervalDuration() {
            return backgroundSyncGuardIntervalDuration;
        }

        public Long getBackgroundSyncWindowDuration() {
            return backgroundSyncWindowDuration;
        }

        public Integer getBackgroundSyncUtcOffset() {
            return backgroundSyncUtcOffset;
        }
    }

    /**
     * Auto pause settings.
     */
    public static class AutoPause {
        /**
         * The enter and exit accuracies are separate values, so they may differ, and nothing here
         * relates them.
         */
        private Float minGpsAccuracyEnter;
        private Float minGpsAccuracyExit;
        /**
         * Boolean wrapper; null means neither allowed nor forbidden.
         */
        private Boolean allowed;

        public Float getMinGpsAccuracyEnter() {
            return minGpsAccuracyEnter;
        }

        public Float getMinGpsAccuracyExit() {
            return minGpsAccuracyExit;
        }

        public Boolean getAllowed() {
            return allowed;
        }
    }
}

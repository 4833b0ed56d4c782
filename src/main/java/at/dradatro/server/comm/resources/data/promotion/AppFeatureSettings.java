/*
 * Read-only set of feature grants, one Boolean per feature, each exposed through its own getter
 * and written by no shown code. Because the fields are wrappers, a getter has three possible
 * results: TRUE, FALSE or null.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * The features a promotion unlocks; null means not granted.
 */
public class AppFeatureSettings {
    /**
     * Unboxing any of these into a boolean, as in if (settings.getPro()), throws
     * NullPointerException when the feature is absent, while
     * Boolean.TRUE.equals(settings.getPro()) yields false.
     */
    private Boolean pro;
    private Boolean geoTagging;
    private Boolean heartRate;
    /**
     * Field names mix camel case, as in geoTagging, with all-lowercase names such as livetracking;
     * each getter follows its field exactly, so the method is getLivetracking, not
     * getLiveTracking.
     */
    private Boolean livetracking;
    private Boolean noAds;
    private Boolean voiceFeedback;
    private Boolean workouts;
    private Boolean splittable;
    private Boolean earthview;
    private Boolean autopause;
    private Boolean coloredtraces;
    private Boolean routes;
    private Boolean music;
    private Boolean cadencespeedsensor;
    private Boolean offlinemaps;
    private Boolean gradient;
    private Boolean smartwatch;
    private Boolean advancedstatistics;
    private Boolean historyfilter;
    private Boolean additionalsessionparameters;
    private Boolean coaching;
    private Boolean dehydration;
    private Boolean ghostrun;
    /**
     * Last of the flags; nothing here iterates over them, so a new feature needs both a field and
     * a matching getter.
     */
    private Boolean orbitleaderboard;

    /**
     * Like every getter here, returns the stored wrapper as it is, with no default applied.
     */
    public Boolean getPro() {
        return pro;
    }

    public Boolean getGeoTagging() {
        return geoTagging;
    }

    public Boolean getHeartRate() {
        return heartRate;
    }

    public Boolean getLivetracking() {
        return livetracking;
    }

    public Boolean getNoAds() {
        return noAds;
    }

    public Boolean getVoiceFeedback() {
        return voiceFeedback;
    }

    public Boolean getWorkouts() {
        return workouts;
    }

    public Boolean getSplittable() {
        return splittable;
    }

    public Boolean getEarthview() {
        return earthview;
    }

    public Boolean getAutopause() {
        return autopause;
    }

    public Boolean getColoredtraces() {
        return coloredtraces;
    }

    public Boolean getRoutes() {
        return routes;
    }

    public Boolean getMusic() {
        return music;
    }

    public Boolean getCadencespeedsensor() {
        return cadencespeedsensor;
    }

    public Boolean getOfflinemaps() {
        return offlinemaps;
    }

    public Boolean getGradient() {
        return gradient;
    }

    public Boolean getSmartwatch() {
        return smartwatch;
    }

    public Boolean getAdvancedstatistics() {
        return advancedstatistics;
    }

    public Boolean getHistoryfilter() {
        return historyfilter;
    }

    public Boolean getAdditionalsessionparameters() {
        return additionalsessionparameters;
    }

    public Boolean getCoaching() {
        return coaching;
    }

    public Boolean getDehydration() {
        return dehydration;
    }

    public Boolean getGhostrun() {
        return ghostrun;
    }

    public Boolean getOrbitleaderboard() {
        return orbitleaderboard;
    }
}

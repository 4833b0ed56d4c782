/*
 * Keeps the set of promotion-unlocked app features, each with an expiry in epoch milliseconds or
 * -1 for no expiry, backed by the default SharedPreferences. The single instance loads unexpired
 * stored features when built, unless a valid pro grant exists, in which case none are loaded.
 * validateAndSetPromoFeatures turns a redeem response into a feature-to-expiry map.
 * addPromoFeatures then stores the unexpired, known entries in memory and in preferences, merges
 * the customization token with the stored one, saves it and resets ServerApi. getFeatureName maps
 * feature keys to localized labels.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.dradatro.server.comm.resources.data.promotion.AppFeatureSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import java.util.HashMap;

public class PromoFeatureHelper {

    /**
     * Known feature keys; each is also a SharedPreferences key, with its expiry stored under the
     * key plus ".valid". Only names in this list are loaded at start-up or stored on redeem, so a
     * new feature must be added here.
     */
    public static final String[] FEATURE_NAMES = new String[]{
            "voiceFeedback",
            "geoTagging",
            "noAds",
            "heartRate",
            "livetracking",
            "splittable",
            "workouts",
            "pro",
            "autopause",
            "earthview",
            "coloredtraces",
            "routes",
            "music",
            "offlinemaps",
            "cadencespeedsensor",
            "gradient",
            "smartwatch",
            "advancedstatistics",
            "historyfilter",
            "additionalsessionparameters",
            "coaching",
            "dehydration",
            "ghostrun",
            "orbitleaderboard",
    };

    private static volatile PromoFeatureHelper instance;
    /**
     * Maps a feature key to its enabled flag and expiry; entries are added or updated but never
     * removed here, so an entry may have expired since it was put.
     */
    public final HashMap<String, PromoFeature> features = new HashMap<>();
    private SharedPreferences preferences;

    /**
     * Reads preferences before loading, since loadStoredFeatures and isProValid both use them.
     */
    private PromoFeatureHelper(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        features.clear();
        loadStoredFeatures();
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; only the context of
     * the first call is used, and later contexts are ignored.
     */
    public static PromoFeatureHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoFeatureHelper.class) {
                if (instance == null) {
                    instance = new PromoFeatureHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Turns a redeem response into a map of feature key to expiry, hands it to addPromoFeatures
     * with the customization token and campaign id, and returns the map. Every entry shares the
     * response's single expiry.
     */
    public final HashMap<String, Long> validateAndSetPromoFeatures(RedeemPromoCodeResponse redeemPromoCodeResponse) {
        HashMap<String, Long> promoFeatures = new HashMap<String, Long>();
        // A null response or null feature settings is logged, nothing is stored, and an empty map
        // is returned.
        if (redeemPromoCodeResponse == null || redeemPromoCodeResponse.getFeatures() == null) {
            Logger.withTag("PromotionHelper").info("PromoFeature::validateAndSetPromoFeatures, no promoFeatures!");
        } else {
            Logger.withTag("PromotionHelper").debug("PromoFeature::validateAndSetPromoFeatures!");
            // A missing expiry becomes -1, which every later check treats as never expiring.
            Long validTo = redeemPromoCodeResponse.getValidTo();
            if (validTo == null) {
                validTo = (long) -1;
            }
            AppFeatureSettings appFeatureSettings = redeemPromoCodeResponse.getFeatures();
            // A pro grant wins over the individual flags: the result then holds only "pro", which
            // addPromoFeatures stores and isProValid later reads. A null pro flag counts as false.
            Boolean isSoftPro = redeemPromoCodeResponse.getFeatures().getPro();
            if (isSoftPro == null) {
                isSoftPro = false;
            }
            if (isSoftPro) {
                Logger.withTag("PromotionHelper").info("PromoFeature::validateAndSetPromoFeatures, isSoftPro!");
                promoFeatures.put("pro", validTo);
            } else {

                // Each flag below adds its key only when explicitly true; a null or false flag
                // leaves it out. For example, geoTagging true and heartRate null yield only
                // geoTagging.
                Boolean geoTaggingValue = appFeatureSettings.getGeoTagging();
                if ((geoTaggingValue != null && geoTaggingValue) || isSoftPro) {
                    promoFeatures.put("geoTagging", validTo);
                }

                Boolean heartRate = appFeatureSettings.getHeartRate();
                if ((heartRate != null && heartRate) || isSoftPro) {
                    promoFeatures.put("heartRate", validTo);
                }

                Boolean livetracking = appFeatureSettings.getLivetracking();
                if ((livetracking != null && livetracking) || isSoftPro) {
                    promoFeatures.put("livetracking", validTo);
                }

                Boolean noAds = appFeatureSettings.getNoAds();
                if ((noAds != null && noAds) || isSoftPro) {
                    promoFeatures.put("noAds", validTo);
                }

                Boolean voiceFeedback = appFeatureSettings.getVoiceFeedback();
                if ((voiceFeedback != null && voiceFeedback) || isSoftPro) {
                    promoFeatures.put("voiceFeedback", validTo);
                }

                Boolean workouts = appFeatureSettings.getWorkouts();
                if ((workouts != null && workouts) || isSoftPro) {
                    promoFeatures.put("workouts", validTo);
                }

                Boolean splittable = appFeatureSettings.getSplittable();
                if ((splittable != null && splittable) || isSoftPro) {
                    promoFeatures.put("splittable", validTo);
                }

                Boolean earthview = appFeatureSettings.getEarthview();
                if ((earthview != null && earthview) || isSoftPro) {
                    promoFeatures.put("earthview", validTo);
                }

                Boolean autopause = appFeatureSettings.getAutopause();
                if ((autopause != null && autopause) || isSoftPro) {
                    promoFeatures.put("autopause", validTo);
                }

                Boolean coloredTraces = appFeatureSettings.getColoredtraces();
                if ((coloredTraces != null && coloredTraces) || isSoftPro) {
                    promoFeatures.put("coloredtraces", validTo);
                }

                Boolean routes = appFeatureSettings.getRoutes();
                if ((routes != null && routes) || isSoftPro) {
                    promoFeatures.put("routes", validTo);
                }

                Boolean music = appFeatureSettings.getMusic();
                if ((music != null && music) || isSoftPro) {
                    promoFeatures.put("music", validTo);
                }

                Boolean cadenceSpeedSensor = appFeatureSettings.getCadencespeedsensor();
                if ((cadenceSpeedSensor != null && cadenceSpeedSensor) || isSoftPro) {
                    promoFeatures.put("cadencespeedsensor", validTo);
                }

                Boolean offlineMaps = appFeatureSettings.getOfflinemaps();
                if ((offlineMaps != null && offlineMaps) || isSoftPro) {
                    promoFeatures.put("offlinemaps", validTo);
                }

                Boolean gradient = appFeatureSettings.getGradient();
                if ((gradient != null && gradient) || isSoftPro) {
                    promoFeatures.put("gradient", validTo);
                }

                Boolean smartwatch = appFeatureSettings.getSmartwatch();
                if ((smartwatch != null && smartwatch) || isSoftPro) {
                    promoFeatures.put("smartwatch", validTo);
                }

                Boolean advancedStatistics = appFeatureSettings.getAdvancedstatistics();
                if ((advancedStatistics != null && advancedStatistics) || isSoftPro) {
                    promoFeatures.put("advancedstatistics", validTo);
                }

                Boolean history_filter = appFeatureSettings.getHistoryfilter();
                if ((history_filter != null && history_filter) || isSoftPro) {
                    promoFeatures.put("historyfilter", validTo);
                }

                Boolean additionalsessionparameters = appFeatureSettings.getAdditionalsessionparameters();
                if ((additionalsessionparameters != null && additionalsessionparameters) || isSoftPro) {
                    promoFeatures.put("additionalsessionparameters", validTo);
                }

                Boolean coaching = appFeatureSettings.getCoaching();
                if ((coaching != null && coaching) || isSoftPro) {
                    promoFeatures.put("coaching", validTo);
                }

                Boolean dehydration = appFeatureSettings.getDehydration();
                if ((dehydration != null && dehydration) || isSoftPro) {
                    promoFeatures.put("dehydration", validTo);
                }

                Boolean ghostrun = appFeatureSettings.getGhostrun();
                if ((ghostrun != null && ghostrun) || isSoftPro) {
                    promoFeatures.put("ghostrun", validTo);
                }

                Boolean orbit_leaderboard = appFeatureSettings.getOrbitleaderboard();
                if ((orbit_leaderboard != null && orbit_leaderboard) || isSoftPro) {
                    promoFeatures.put("orbitleaderboard", validTo);
                }
            }
            // Called even when the map is empty, so a response carrying only a customization token
            // or campaign id is still saved.
            addPromoFeatures(promoFeatures, validTo, redeemPromoCodeResponse.getCustomizationToken(), redeemPromoCodeResponse.getCampaignId());
        }

        // The returned map is not filtered by expiry. With validTo 1000 and the clock already past
        // it, geoTagging is returned with 1000, but addPromoFeatures neither stores nor enables
        // it.
        return promoFeatures;
    }

    /**
     * Returns a localized label for a feature key from the activity's string resources. A null
     * activity, null key or empty key is returned unchanged, as is any key not matched below; for
     * example, "pro" comes back as "pro".
     */
    public static String getFeatureName(Activity context, String feature) {
        if (context == null || feature == null) {
            return feature;
        } else if (feature.length() == 0) {
            return feature;
        } else {
            String translatedName = null;
            if ("geoTagging".equals(feature)) {
                translatedName = context.getString(R.string.feature_geo_tagging);
            } else if ("noAds".equals(feature)) {
                translatedName = context.getString(R.string.feature_no_ads);
            } else if ("voiceFeedback".equals(feature)) {
                translatedName = context.getString(R.string.feature_voice_feedback);
            } else if ("heartRate".equals(feature)) {
                translatedName = context.getString(R.string.feature_heart_rate);
            } else if ("livetracking".equals(feature)) {
                translatedName = context.getString(R.string.feature_live_tracking);
            } else if ("autopause".equals(feature)) {
                translatedName = context.getString(R.string.feature_auto_pause);
            } else if ("earthview".equals(feature)) {
                translatedName = context.getString(R.string.feature_dradatro_earth_view);
            } else if ("coloredtraces".equals(feature)) {
                translatedName = context.getString(R.string.colored_traces);
            } else if ("routes".equals(feature)) {
                translatedName = context.getString(R.string.routes);
            } else if ("music".equals(feature)) {
                translatedName = context.getString(R.string.music);
            } else if ("offlinemaps".equals(feature)) {
                translatedName = context.getString(R.string.feature_offline_maps);
            } else if ("cadencespeedsensor".equals(feature)) {
                translatedName = context.getString(R.string.feature_cadence_speed_sensor);
            } else if ("gradient".equals(feature)) {
                translatedName = context.getString(R.string.gradient);
            } else if ("smartwatch".equals(feature)) {
                translatedName = context.getString(R.string.smartwatch);
            } else if ("advancedstatistics".equals(feature)) {
                translatedName = context.getString(R.string.pro_feature_advanced_statistics_on_history);
            } else if ("historyfilter".equals(feature)) {
                translatedName = context.getString(R.string.pro_feature_history_filter);
            } else if ("additionalsessionparameters".equals(feature)) {
                translatedName = context.getString(R.string.pro_feature_more_activity_values);
            } else if ("coaching".equals(feature)) {
                translatedName = context.getString(R.string.pro_feature_interval_training);
            } else if ("dehydration".equals(feature)) {
                translatedName = context.getString(R.string.pro_feature_hydration);
            } else if ("ghostrun".equals(feature)) {
                translatedName = context.getString(R.string.challenge_an_activity);
            } else if ("orbitleaderboard".equals(feature)) {
                translatedName = context.getString(R.string.orbit_leaderboard);
            } else {
                translatedName = feature;
            }
            return translatedName;
        }
    }



    /**
     * Pro counts only when the "pro" flag is set and "pro.valid" is -1 or later than now. A flag
     * without a stored expiry reads 0, which is in the past, so this returns false.
     */
    public final boolean isProValid() {
        boolean isFreePro = preferences.getBoolean("pro", false);
        if (!isFreePro) {
            return false;
        }
        long validUntil = preferences.getLong("pro.valid", 0L);
        return validUntil == -1L || validUntil > System.currentTimeMillis();
    }

    /**
     * Rebuilds the in-memory map from preferences at construction. While pro is valid nothing is
     * loaded, so features stays empty.
     */
    private void loadStoredFeatures() {
        boolean isProValid = isProValid();
        if (!isProValid) {
            for (String feature : FEATURE_NAMES) {
                boolean enabled = preferences.getBoolean(feature, false);
                if (enabled) {
                    long day = preferences.getLong(feature + ".valid", 0L);
                    // Skips features whose stored expiry has passed; here an expiry equal to the
                    // current millisecond still counts as valid.
                    if (!(day == -1L || day >= System.currentTimeMillis())) {
                        continue;
                    }
                    features.put(feature, new PromoFeature(enabled, day));
                    // The stored plain token is put into the session settings, which are created
                    // if absent, and ServerApi is reset. This runs once per loaded feature, so it
                    // never runs when no feature loads.
                    String customizationToken = preferences.getString("promoCustomizationToken", null);
                    if (customizationToken != null) {
                        ServerApi.reset();
                        if (AppSession.settings == null) {
                            AppSession.settings = new SessionSettings();
                        }
                        AppSession.settings.customizationToken.set(customizationToken);
                    }
                }
            }
        }
    }

    /**
     * Stores the accepted features, then merges and saves the customization token and campaign id.
     * Preferences are written with commit, so the writes finish before the method returns.
     */
    private void addPromoFeatures(HashMap<String, Long> featureSet, Long validTo, String customizationToken, Integer campaignId) {
        Logger.withTag("PromotionHelper").debug("DradatroApplicationStatus::addPromoFeatures");
        // Nothing is stored when there are no features, no token and no campaign. Otherwise the
        // token lists are rewritten even without a new token, which drops expired stored entries.
        if (featureSet.isEmpty() && customizationToken == null && campaignId == null) {
            return;
        }
        for (String feature2 : featureSet.keySet()) {
            long validTo2 = featureSet.get(feature2);
            // Only never-expiring or future expiries are kept; an expiry equal to now is rejected
            // here.
            if (validTo2 == -1 || validTo2 > System.currentTimeMillis()) {
                // Keys outside FEATURE_NAMES are skipped, since loadStoredFeatures could never
                // read them back.
                if (ArrayUtils.indexOf(FEATURE_NAMES, (Object) feature2) != -1) {
                    Logger.withTag("PromotionHelper").debug("PromoSettings::addPromoFeature: add: " + feature2 + ", validTo: " + validTo2);
                    // An existing entry is re-enabled and its expiry replaced, not extended; for
                    // example, a stored 9000 replaced by a new 5000 becomes 5000.
                    PromoFeature storedFeature = features.get(feature2);
                    if (storedFeature == null) {
                        PromoFeature newFeature = new PromoFeature(true, validTo2);
                        features.put(feature2, newFeature);
                    } else {
                        if (!storedFeature.enabled) {
                            storedFeature.enabled = true;
                        }
                        storedFeature.validUntil = validTo2;
                    }

                    // Writes the flag and expiry under the keys loadStoredFeatures reads.
                    SharedPreferences.Editor featureEditor = preferences.edit();
                    featureEditor.putBoolean(feature2, true);
                    featureEditor.putLong(feature2 + ".valid", validTo2);
                    featureEditor.commit();
                }
            }
        }
        // The response expiry, defaulting to -1, applies to every entry of the new token.
        if (validTo == null) {
            validTo = -1L;
        }
        // Starts from the stored timestamped list, falling back to the plain list. Its entries
        // without a timestamp get -1, and the parser drops expired ones.
        String tokenWithTimeStamp = preferences.getString("promoCustomizationTokenWithTimeStamps", preferences.getString("promoCustomizationToken", ""));
        HashMap<String, Long> token = parseCustomizationToken(tokenWithTimeStamp, -1L);
        if (customizationToken != null) {
            HashMap<String, Long> tokenTmp = parseCustomizationToken(customizationToken, validTo);
            // New token entries overwrite stored ones with the same name, so a re-redeemed
            // customization takes the new expiry.
            token.putAll(tokenTmp);
        }

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder timeStampBuilder = new StringBuilder();
        int counter = 0;
        // Builds both lists in one pass, adding ';' between entries but not after the last. For
        // example, stored "a:-1;b:500" at time 1000 plus new token "c" with expiry 5000 gives the
        // map {a:-1, c:5000}. The plain list then holds a and c, and the timestamped list holds
        // a:-1 and c:5000, in HashMap order.
        for (String customization : token.keySet()) {
            stringBuilder.append(customization);
            timeStampBuilder.append(customization + ":" + token.get(customization));
            counter++;
            if (counter < token.keySet().size()) {
                stringBuilder.append(";");
                timeStampBuilder.append(";");
            }
        }

        String webServiceCustomizationToken = stringBuilder.toString();
        String localCustomizationToken = timeStampBuilder.toString();

        // The plain list is what loadStoredFeatures later puts into the session settings; the
        // timestamped list keeps the expiries for the next merge.
        preferences.edit().putString("promoCustomizationToken", webServiceCustomizationToken).commit();
        preferences.edit().putString("promoCustomizationTokenWithTimeStamps", localCustomizationToken).commit();
        Logger.withTag("PromotionHelper").debug("DradatroApplicationStatus::addPromoFeatures, webServiceCustomizationToken: " + webServiceCustomizationToken);
        Logger.withTag("PromotionHelper").debug("DradatroApplicationStatus::addPromoFeatures, localCustomizationToken: " + localCustomizationToken);
        // Resets ServerApi only after the new token is saved.
        ServerApi.reset();
        // A null campaign id leaves any stored one in place.
        if (campaignId != null) {
            preferences.edit().putInt("campaignId", campaignId).commit();
        }
    }

    /**
     * Parses "name" or "name:expiry" entries separated by ';' into a map of name to expiry. A bare
     * name gets validToDefault; entries with more than one ':' are ignored.
     */
    private static HashMap<String, Long> parseCustomizationToken(String tokenWithTimeStamp, Long validToDefault) {
        long currentTime = System.currentTimeMillis();
        HashMap<String, Long> map = new HashMap<String, Long>();
        String[] token = tokenWithTimeStamp.split(";");
        for (String entry : token) {
            if (entry.length() > 0) {
                String[] value = entry.split(":");
                switch (value.length) {
                    case 1:
                        map.put(value[0], validToDefault);
                        break;
                    case 2:
                        try {
                            long validTo = Long.parseLong(value[1]);
                            // Drops timed entries that have expired, keeping -1 and future values;
                            // for example, at time 1000, "b:500" is dropped and "c:5000" is kept.
                            if (validTo != -1 && validTo <= currentTime) {
                                Logger.withTag("PromotionHelper").debug("DradatroApplicationStatus::getCustomizationTokenInfo");
                                break;
                            }
                            map.put(value[0], Long.parseLong(value[1]));

                        } catch (Exception e) {
                            // A non-numeric expiry such as "x:abc" is logged and the entry
                            // skipped, not treated as -1.
                            Logger.withTag("PromotionHelper").error("DradatroApplicationStatus::getCustomizationTokenInfo, failed to parse validTo Field", e);
                        }
                        break;

                    default:
                        break;
                }
            }

        }
        return map;
    }

}

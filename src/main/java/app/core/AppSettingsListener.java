/*
 * Applies a server settings answer to the shared feature flags held in AppSession.featureFlags,
 * and creates that object on first use. Each setting follows one rule: a non-null value is stored
 * with set, while a null value puts the flag back to its defaultValue with setQuietly and deletes
 * the flag's key from PreferenceField.sharedPreferences. The live tracking values are reset when
 * their parent object is missing. The background sync and auto pause flags are left as they were
 * when their group is missing. Once every flag is handled, a sticky Sentinel event is posted on
 * the default EventBus; the error path changes nothing and posts nothing.
 */
package app.core;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;

public final class AppSettingsListener implements RequestCallback {
	/**
	 * The int argument is not read; the payload alone decides what happens.
	 */
	@Override
	public final void onSuccess(int i, Object o) {
		// A payload that is null or of another type returns at once, so flags and stored
		// preferences stay as they were and no Sentinel is posted.
		if (o == null || !(o instanceof AppSettings)) {
			return;
		}

		AppSettings appSettings = (AppSettings)o;
		// The flags may not exist yet when the first answer arrives; creating them here gives
		// every block below the one shared object stored in AppSession to write into.
		if (AppSession.featureFlags == null) {
			AppSession.featureFlags = new FeatureFlags();
		}
		FeatureFlags featureFlags = AppSession.featureFlags;

		// A null value means the answer carries no setting for this flag, so the flag drops back
		// to its default and the stored key is removed, and a value kept from an earlier answer
		// does not stay in storage. commit() writes the removal before returning.
		if (appSettings.getAdRequestInterval() == null) {
			featureFlags.adRequestInterval.setQuietly(featureFlags.adRequestInterval.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.adRequestInterval.key).commit();
		}
		else {
			// A value present in the answer replaces the current one through set, unlike the reset
			// above, which uses setQuietly.
			featureFlags.adRequestInterval.set(appSettings.getAdRequestInterval());
		}

		// The same null-or-set rule repeats for every top-level setting below; each block touches
		// only its own flag and key, so the blocks do not depend on one another's order.
		if (appSettings.getUpsellingAdFrequencySessionCompleted() == null) {
			featureFlags.upsellingAdFrequencySessionCompleted.setQuietly(featureFlags.upsellingAdFrequencySessionCompleted.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.upsellingAdFrequencySessionCompleted.key).commit();
		}
		else
		{
			featureFlags.upsellingAdFrequencySessionCompleted.set(appSettings.getUpsellingAdFrequencySessionCompleted());
		}

		if (appSettings.getEnableCrossPromoScreen() == null) {
			featureFlags.enableCrossPromoScreen.setQuietly(featureFlags.enableCrossPromoScreen.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.enableCrossPromoScreen.key).commit();
		}
		else
		{
			featureFlags.enableCrossPromoScreen.set(appSettings.getEnableCrossPromoScreen());
		}

		if (appSettings.getLoginRequiredForPromoCode() == null) {
			featureFlags.loginRequiredForPromoCode.setQuietly(featureFlags.loginRequiredForPromoCode.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.loginRequiredForPromoCode.key).commit();
		}
		else {
			featureFlags.loginRequiredForPromoCode.set(appSettings.getLoginRequiredForPromoCode());
		}

		if (appSettings.getUsersMeRequestGuardInterval() == null) {
			featureFlags.usersMeRequestGuardInterval.setQuietly(featureFlags.usersMeRequestGuardInterval.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.usersMeRequestGuardInterval.key).commit();
		}
		else {
			featureFlags.usersMeRequestGuardInterval.set(appSettings.getUsersMeRequestGuardInterval());
		}

		if (appSettings.getLiteToPremiumActive() == null) {
			featureFlags.liteToPremiumActive.setQuietly(featureFlags.liteToPremiumActive.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.liteToPremiumActive.key).commit();
		}
		else {
			featureFlags.liteToPremiumActive.set(appSettings.getLiteToPremiumActive());
		}

		// For example, an answer with a refresh rate stores that number; a later answer without it
		// turns the flag back to defaultValue and removes its key, so the earlier number is gone
		// from memory and storage alike.
		if (appSettings.getElevationServiceRefreshRate() == null) {
			featureFlags.elevationServiceRefreshRate.setQuietly(featureFlags.elevationServiceRefreshRate.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.elevationServiceRefreshRate.key).commit();
		}
		else {
			featureFlags.elevationServiceRefreshRate.set(appSettings.getElevationServiceRefreshRate());
		}

		if (appSettings.getGoodGpsAccuracy() == null) {
			featureFlags.goodGpsAccuracy.setQuietly(featureFlags.goodGpsAccuracy.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.goodGpsAccuracy.key).commit();
		}
		else {
			featureFlags.goodGpsAccuracy.set(appSettings.getGoodGpsAccuracy());
		}

		if (appSettings.getGpsLostTimeout() == null) {
			featureFlags.gpsLostTimeout.setQuietly(featureFlags.gpsLostTimeout.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.gpsLostTimeout.key).commit();
		}
		else {
			featureFlags.gpsLostTimeout.set(appSettings.getGpsLostTimeout());
		}

		if (appSettings.getMaxAverageFilterDistanceFactor() == null) {
			featureFlags.maxAverageFilterDistanceFactor.setQuietly(featureFlags.maxAverageFilterDistanceFactor.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.maxAverageFilterDistanceFactor.key).commit();
		}
		else {
			featureFlags.maxAverageFilterDistanceFactor.set(appSettings.getMaxAverageFilterDistanceFactor());
		}

		if (appSettings.getMaxGeoImageSize() == null) {
			featureFlags.maxGeoImageSize.setQuietly(featureFlags.maxGeoImageSize.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.maxGeoImageSize.key).commit();
		}
		else {
			featureFlags.maxGeoImageSize.set(appSettings.getMaxGeoImageSize());
		}

		if (appSettings.getMaxGpsPositionAge() == null) {
			featureFlags.maxGpsPositionAge.setQuietly(featureFlags.maxGpsPositionAge.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.maxGpsPositionAge.key).commit();
		}
		else {
			featureFlags.maxGpsPositionAge.set(appSettings.getMaxGpsPositionAge());
		}

		// An answer without live tracking data resets its two flags like a null value.
		if (appSettings.getLiveTracking() == null || appSettings.getLiveTracking().getMaxNumberOfLocations() == null) {
			featureFlags.liveTrackingMaxNumberOfLocations.setQuietly(featureFlags.liveTrackingMaxNumberOfLocations.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.liveTrackingMaxNumberOfLocations.key).commit();
		}
		else {
			// getLiveTracking() is called again here; the check above has already shown it is
			// non-null.
			featureFlags.liveTrackingMaxNumberOfLocations.set(appSettings.getLiveTracking().getMaxNumberOfLocations());
		}

		if (appSettings.getMaxValidGpsAccuracy() == null) {
			featureFlags.maxValidGpsAccuracy.setQuietly(featureFlags.maxValidGpsAccuracy.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.maxValidGpsAccuracy.key).commit();
		}
		else {
			featureFlags.maxValidGpsAccuracy.set(appSettings.getMaxValidGpsAccuracy());
		}

		if (appSettings.getSpeedFilterForInvalidAcceleration() == null) {
			featureFlags.speedFilterForInvalidAcceleration.setQuietly(featureFlags.speedFilterForInvalidAcceleration.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.speedFilterForInvalidAcceleration.key).commit();
		}
		else {
			featureFlags.speedFilterForInvalidAcceleration.set(appSettings.getSpeedFilterForInvalidAcceleration());
		}

		// Same rule as for the location count: a missing live tracking object resets the update
		// interval as well.
		if (appSettings.getLiveTracking() == null || appSettings.getLiveTracking().getUpdateInterval() == null) {
			featureFlags.liveTrackingUpdateInterval.setQuietly(featureFlags.liveTrackingUpdateInterval.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.liveTrackingUpdateInterval.key).commit();
		}
		else {
			featureFlags.liveTrackingUpdateInterval.set(appSettings.getLiveTracking().getUpdateInterval());
		}

		// This getter has an is prefix but returns a nullable object, and null is handled like
		// every other absent setting.
		if (appSettings.isUseDradatroElevationService() == null) {
			featureFlags.useDradatroElevationService.setQuietly(featureFlags.useDradatroElevationService.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.useDradatroElevationService.key).commit();
		}
		else {
			featureFlags.useDradatroElevationService.set(appSettings.isUseDradatroElevationService());
		}

		if (appSettings.getHrmDongleNoiseThreshold() == null) {
			featureFlags.hrmDongleNoiseThreshold.setQuietly(featureFlags.hrmDongleNoiseThreshold.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.hrmDongleNoiseThreshold.key).commit();
		}
		else {
			featureFlags.hrmDongleNoiseThreshold.set(appSettings.getHrmDongleNoiseThreshold());
		}

		if (appSettings.getFlatGradientZoneBorderHigh() == null) {
			featureFlags.flatGradientZoneBorderHigh.setQuietly(featureFlags.flatGradientZoneBorderHigh.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.flatGradientZoneBorderHigh.key).commit();
		}
		else {
			featureFlags.flatGradientZoneBorderHigh.set(appSettings.getFlatGradientZoneBorderHigh());
		}

		if (appSettings.getFlatGradientZoneBorderLow() == null) {
			featureFlags.flatGradientZoneBorderLow.setQuietly(featureFlags.flatGradientZoneBorderLow.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.flatGradientZoneBorderLow.key).commit();
		}
		else {
			featureFlags.flatGradientZoneBorderLow.set(appSettings.getFlatGradientZoneBorderLow());
		}

		if (appSettings.getWeatherCacheTimeout() == null) {
			featureFlags.weatherCacheTimeout.setQuietly(featureFlags.weatherCacheTimeout.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.weatherCacheTimeout.key).commit();
		}
		else {
			featureFlags.weatherCacheTimeout.set(appSettings.getWeatherCacheTimeout());
		}

		if (appSettings.getGoodGpsModuleQuality() == null) {
			featureFlags.goodGpsModuleQuality.setQuietly(featureFlags.goodGpsModuleQuality.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.goodGpsModuleQuality.key).commit();
		}
		else {
				featureFlags.goodGpsModuleQuality.set(appSettings.getGoodGpsModuleQuality());
		}

		if (appSettings.getShowRateDialog() == null) {
			featureFlags.showRateDialog.setQuietly(featureFlags.showRateDialog.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.showRateDialog.key).commit();
		}
		else {
				featureFlags.showRateDialog.set(appSettings.getShowRateDialog());
		}

		if (appSettings.getShowRateDialog() == null) {
			featureFlags.showRateDialog.setQuietly(featureFlags.showRateDialog.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.showRateDialog.key).commit();
		}
		else {
			featureFlags.showRateDialog.set(appSettings.getShowRateDialog());
		}

		if (appSettings.getElevationServiceCanyonThreshold() == null) {
			featureFlags.elevationServiceCanyonThreshold.setQuietly(featureFlags.elevationServiceCanyonThreshold.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.elevationServiceCanyonThreshold.key).commit();
		}
		else
		{
			featureFlags.elevationServiceCanyonThreshold.set(appSettings.getElevationServiceCanyonThreshold());
		}

		if (appSettings.getAppTurboPromotionCode() == null) {
			featureFlags.appTurboPromotionCode.setQuietly(featureFlags.appTurboPromotionCode.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.appTurboPromotionCode.key).commit();
		}
		else {
			featureFlags.appTurboPromotionCode.set(appSettings.getAppTurboPromotionCode());
		}

		// Unlike live tracking, a missing background sync object skips all three of its flags, so
		// they keep whatever values they already hold; only a present object with a null field
		// resets that field.
		if (appSettings.getBackgroundSync() != null) {

			if (appSettings.getBackgroundSync().getBackgroundSyncGuardIntervalDuration() == null) {
				featureFlags.backgroundSyncGuardInterval.setQuietly(featureFlags.backgroundSyncGuardInterval.defaultValue);
				PreferenceField.sharedPreferences.edit().remove(featureFlags.backgroundSyncGuardInterval.key).commit();
			}
			else {
				featureFlags.backgroundSyncGuardInterval.set(appSettings.getBackgroundSync().getBackgroundSyncGuardIntervalDuration());
			}

			if (appSettings.getBackgroundSync().getBackgroundSyncWindowDuration() == null) {
				featureFlags.backgroundSyncWindowDuration.setQuietly(featureFlags.backgroundSyncWindowDuration.defaultValue);
				PreferenceField.sharedPreferences.edit().remove(featureFlags.backgroundSyncWindowDuration.key).commit();
			}
			else
			{
				featureFlags.backgroundSyncWindowDuration.set(appSettings.getBackgroundSync().getBackgroundSyncWindowDuration());
			}

			if (appSettings.getBackgroundSync().getBackgroundSyncUtcOffset() == null) {
				// A null UTC offset resets only the offset, even when the guard interval and
				// window duration above were set from the same object.
				featureFlags.backgroundSyncUtcOffset.setQuietly(featureFlags.backgroundSyncUtcOffset.defaultValue);
				PreferenceField.sharedPreferences.edit().remove(featureFlags.backgroundSyncUtcOffset.key).commit();
			}
			else
			{
				featureFlags.backgroundSyncUtcOffset.set(appSettings.getBackgroundSync().getBackgroundSyncUtcOffset());
			}
		}

		// Auto pause follows the background sync rule: without the group object its three flags
		// are not touched.
		if (appSettings.getAutoPause() != null) {

			if (appSettings.getAutoPause().getMinGpsAccuracyEnter() == null) {
				featureFlags.minGpsAccuracyEnter.setQuietly(featureFlags.minGpsAccuracyEnter.defaultValue);
				PreferenceField.sharedPreferences.edit().remove(featureFlags.minGpsAccuracyEnter.key).commit();
			}
			else {
				featureFlags.minGpsAccuracyEnter.set(appSettings.getAutoPause().getMinGpsAccuracyEnter());
			}

			if (appSettings.getAutoPause().getMinGpsAccuracyExit() == null) {
				featureFlags.minGpsAccuracyExit.setQuietly(featureFlags.minGpsAccuracyExit.defaultValue);
				PreferenceField.sharedPreferences.edit().remove(featureFlags.minGpsAccuracyExit.key).commit();
			}
			else {
				featureFlags.minGpsAccuracyExit.set(appSettings.getAutoPause().getMinGpsAccuracyExit());
			}

			// Inside the group, a null allowed value still resets the flag to its default and
			// clears its key.
			if (appSettings.getAutoPause().getAllowed() == null) {
				featureFlags.autoPauseAllowed.setQuietly(featureFlags.autoPauseAllowed.defaultValue);
				PreferenceField.sharedPreferences.edit().remove(featureFlags.autoPauseAllowed.key).commit();
			}
			else {
				featureFlags.autoPauseAllowed.set(appSettings.getAutoPause().getAllowed());
			}
		}

		// The remaining top-level settings are handled whatever the two groups above contained.
		if (appSettings.getRnaCheckGuardInterval() == null) {
			featureFlags.rnaCheckGuardInterval.setQuietly(featureFlags.rnaCheckGuardInterval.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.rnaCheckGuardInterval.key).commit();
		}
		else {
			featureFlags.rnaCheckGuardInterval.set(appSettings.getRnaCheckGuardInterval());
		}

		if (appSettings.getEnableNewRelic() == null) {
			featureFlags.enableNewRelic.setQuietly(featureFlags.enableNewRelic.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.enableNewRelic.key).commit();
		}
		else {
			featureFlags.enableNewRelic.set(appSettings.getEnableNewRelic());
		}

		if (appSettings.getEnableHockeyCrashReporting() == null) {
			featureFlags.enableHockeyCrashReporting.setQuietly(featureFlags.enableHockeyCrashReporting.defaultValue);
			PreferenceField.sharedPreferences.edit().remove(featureFlags.enableHockeyCrashReporting.key).commit();
		}
		else {
			featureFlags.enableHockeyCrashReporting.set(appSettings.getEnableHockeyCrashReporting());
		}
		// This is posted only after every flag has been written, so a subscriber that reacts to it
		// reads the new values. Because it is sticky, subscribers that register later also receive
		// it until it is replaced or removed.
		EventBus.getDefault().postSticky(new Sentinel());
	}

	/**
	 * Failures are ignored: flags and stored preferences keep their previous values and no
	 * Sentinel is posted.
	 */
	@Override
	public final void onError(int i, Exception e, String s) {
	}
}

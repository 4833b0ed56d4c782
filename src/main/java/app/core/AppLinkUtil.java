/*
 * Builds the store link for the pro app. When redirects are supported, it fills a URL template
 * with the target branch and feature set, optional tracking parameters, campaign and content. It
 * then lets CommonUtils.processMobileUrl resolve the base URL, platform and app placeholders.
 * Otherwise it returns the configured market URL.
 */
package app.core;

import android.app.Activity;

public final class AppLinkUtil
{
	public static String generateProAppStoreLink(Activity context, String flavour,
			String content, String targetAppBranch, String targetAppFeatureSet)
	{
		String result = "";

		// A null content becomes empty because String.replace throws on a null replacement.
		if (content == null)
			content = "";

		if (AppEnvironment.getInstance().configuration.isApptimizeEnabled())
		{
			// When the test feature is enabled, the helper is created if absent and the campaign
			// value gets that helper's suffix.
			if (ApptimizeUtil.instance == null)
				ApptimizeUtil.instance = new ApptimizeUtil();
			flavour += ApptimizeUtil.getTestSuffix(flavour);
		}

		if (AppEnvironment.getInstance().configuration.isAppRedirectSupported())
		{
			String appStore = AppEnvironment.getInstance().getMarket();

			String url = "https://{base_url}/apps/{platform}/{target_app_branch}/{target_app_feature_set}";
			if (AppEnvironment.getInstance().configuration.isAppTrackingSupported())
				url += "?utm_source={app_branch}.{app_feature_set}&utm_medium={platform}&utm_campaign={campaign}&utm_content={content}";

			url = url.replace("{target_app_branch}", targetAppBranch).replace(
					"{target_app_feature_set}", targetAppFeatureSet);
			url = url.replace("{app_store}", appStore).replace("{campaign}", flavour)
					.replace("{content}", content);

			result = CommonUtils.processMobileUrl(context, url);
		}
		else
		{
			result = AppEnvironment.getInstance().configuration.getProAppMarketUrl();
		}

		Logger.withTag("AppLinkUtil").debug(
				"AppLinkUtil::generateProAppStoreLink, url: " + result);
		return result;
	}
}

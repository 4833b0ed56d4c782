/*
 * Static helpers for opening URLs and in-app redirects, downloading an image, filling placeholders
 * in server URLs, locale and device checks, syncing number pickers, counting days since first
 * launch, and starting several activities at once. processMobileUrl takes its base URL and app
 * values from AppEnvironment's configuration, and AppLinkUtil builds on it.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.ui.activities.WebViewRedirectActivity;
import com.dradatro.android.ui.components.numberpicker.NumberPicker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.MissingResourceException;

public class CommonUtils
{

	@SuppressLint("NewApi")
	public static void openUrl(Activity context, String redirectUrl, String packageName)
	{
		try
		{
			// URLs containing "apps/android" go to the in-app redirect web view; any other URL
			// goes to whichever activity handles ACTION_VIEW. A non-null packageName limits either
			// intent to that package.
			if (redirectUrl.contains("apps/android"))
			{
				Intent intent = new Intent(context, WebViewRedirectActivity.class);
				intent.putExtra("REDIRECT_URL", redirectUrl);
				if (packageName != null)
				{
					intent.setPackage(packageName);
				}
				// A fade-in through ActivityOptions needs API 16, so older devices start the
				// activity without it.
				if (Build.VERSION.SDK_INT >= 16)
				{
					int animationRsId = android.R.anim.fade_in;
					ActivityOptions options = ActivityOptions.makeCustomAnimation(
							context, animationRsId, 0);
					context.startActivity(intent, options.toBundle());
				}
				else
				{
					context.startActivity(intent);
				}
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(redirectUrl));
				if (packageName != null)
				{
					intent.setPackage(packageName);
				}
				context.startActivity(intent);
			}
		}
		catch (ActivityNotFoundException exception)
		{
			// When no activity can handle the intent, the failure is only logged and the caller
			// gets no signal.
			Logger.withTag("CommonUtils").debug(
					"Could not open " + redirectUrl + " : no suitable activity found.");
		}
	}

	public static Drawable downloadDrawable(String url)
	{
		// Returns null for a null or empty URL and for any failure while connecting or decoding,
		// so callers treat null as "no image". The connection is blocking network I/O and cannot
		// run on the main thread.
		if (url == null || url.length() == 0)
			return null;

		InputStream inputStream = null;
		try
		{
			URL urlObject = new URL(url);
			URLConnection urlConnection = URLConnectionInstrumentation
					.openConnection(urlObject.openConnection());
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();
			// The input stream is closed in the finally block.
			return Drawable.createFromStream(inputStream, "src");
		}
		catch (Exception exception)
		{
			Logger.withTag("CommonUtils").error("downloadDrawable, failed", exception);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		return null;
	}

	public static String processMobileUrl(ContextWrapper context, String redirectUrl)
	{
		if (redirectUrl == null || redirectUrl.length() == 0)
			return null;

		// The base URL comes from a custom environment if configured, otherwise from production,
		// otherwise from the test gateway.
		String baseUrl = "";

		ProjectConfiguration config = AppEnvironment.getInstance().configuration;

		if (config.useCustomEnviroment())
		{
			baseUrl = config.getCustomBaseUrlProduction();
		}
		else if (config.useProductionEnvironment())
		{
			baseUrl = "http://www.sportsapp.example";
		}
		else
		{
			baseUrl = "http://gate.sportsapp.example:8080";
		}

		String result = redirectUrl.replace("http://{base_url}", baseUrl);
		result = result.replace("https://{base_url}", baseUrl);
		result = result.replace("{platform}", "android");

		// Dots in the package name become underscores, so a.b.c gives a_b_c. {app_feature_set}
		// becomes "pro" or "lite" from the configuration flag.
		result = result.replace("{app_key}", context.getApplicationInfo().packageName
				.replace(".", "_"));
		result = result.replace("{app_branch}", config.getTargetAppBranch());
		result = result.replace("{app_feature_set}", config.isPro() ? "pro" : "lite");

		Logger.withTag("CommonUtils").debug(
				"DradatroUtils::processMobileUrl, result: " + result);
		return result;
	}

	/**
	 * @param str
	 *            The string to print as log message.
	 */
	public static void logWithCaller(LoggableObject self, String str)
	{
		// Index 0 of a fresh stack trace is this method, so index 1 is its caller. The message is
		// logged at error level, prefixed with the caller object's class and that method name.
		StackTraceElement[] trace = new Exception().getStackTrace();
		String caller = self.getClass().getName() + "::" + trace[1].getMethodName();
		if (str.length() > 0)
			caller += ": " + str;
		Logger.withTag("CommonUtils").error(caller);
	}

	/**
	 * @param packageName
	 *            The name of the package for which we want the info.
	 * @return The package info of the specified package.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName)
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try
		{
			// Any lookup failure, such as a package that is not installed, yields null instead of
			// an exception.
			packageInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		}
		catch (Exception exception)
		{
			packageInfo = null;
		}
		return packageInfo;
	}

	/**
	 * @param locale
	 *            {@link Locale}
	 * @return boolean value that returns true the locale is neither "US" nor
	 *         "UK."
	 */
	public static boolean isOutsideUsUk(Locale locale)
	{
		try
		{
			// getISO3Country throws MissingResourceException when no three-letter code exists, and
			// that case counts as outside US/UK.
			String code = locale.getISO3Country();
			return !(code.equalsIgnoreCase(Locale.US.getISO3Country()) || code
					.equalsIgnoreCase(Locale.UK.getISO3Country()));
		}
		catch (MissingResourceException e)
		{
			return true;
		}
	}

	/**
	 * @param locale
	 *            {@link Locale}
	 * @return boolean value that returns true if the locale is not "US".
	 */
	public static boolean isNotUs(Locale locale)
	{
		boolean result;
		try
		{
			// As above, a locale without a three-letter country code counts as not US.
			String code = locale.getISO3Country();
			result = !code.equalsIgnoreCase(Locale.US.getISO3Country());
		}
		catch (MissingResourceException e)
		{
			return true;
		}
		return result;
	}

	/**
	 * @param locale
	 *            {@link Locale}
	 * @return 1 if the locale is "US" or "UK", 0 otherwise.
	 */
	public static int getUsUkRegionFlag(Locale locale)
	{
		try
		{
			// Unlike the two checks above, a missing three-letter code yields 0, the same as any
			// other country.
			String code = locale.getISO3Country();

			if (code.equalsIgnoreCase(Locale.US.getISO3Country()) || code
					.equalsIgnoreCase(Locale.UK.getISO3Country()))
				return 1;
		}
		catch (MissingResourceException e)
		{
		}
		return 0;
	}

	/**
	 * @param activity
	 *            The Activity that calls this method.
	 * @return True, if the running device has a large screen (i.e. tablet).
	 *         False otherwise.
	 */
	@SuppressLint("NewApi")
	public static boolean isTablet(Context activity)
	{
		// Below API 14 the result is false. From API 14 on, a smallest screen width of at least
		// 600dp counts as a tablet, and a null context gives false.
		if (Build.VERSION.SDK_INT < 14)
		{
			// devices below API level 14 are treated as phones
			return false;
		}
		else
		{
			if (Build.VERSION.SDK_INT < 14)
			{
				int screenSize = activity.getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK;
				if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
				{
					return true;
				}
			}
			else
			{
				if (activity != null
						&& activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static String getCountryCode(Activity context)
	{
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The network country comes from the telephony service only when the device has a phone
		// radio and reports a non-empty ISO code. Otherwise the default locale's country is used.
		if (manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
				&& !TextUtils.isEmpty(manager.getNetworkCountryIso()))
		{
			return manager.getNetworkCountryIso();
		}
		else
		{
			return Locale.getDefault().getCountry();
		}
	}

	/**
	 * Update internal values of NumberPickers from their entered text.
	 */
	public static void syncNumberPickers(NumberPicker... numPickers)
	{
		for (NumberPicker picker : numPickers)
		{
			try
			{
				EditText et = picker.inputText;
				// Text that does not parse as an integer leaves that picker unchanged. setValue
				// runs only when the parsed number differs from the stored value.
				int text = Integer.parseInt(et.getText().toString());
				if (picker.value != text)
				{
					picker.setValue(text);
				}
			}
			catch (NumberFormatException exception)
			{
				// do nothing
			}
		}
	}

	/**
	 * The number of days since the stored app start time.
	 */
	public static int getDaysSinceStart()
	{
		// Creates the shared AppState if none exists yet, so the read below has a holder.
		if (AppSession.preferences == null)
		{
			AppSession.preferences = new AppState();
		}

		long appStartTime = AppSession.preferences.firstAppSessionAt.get();
		Calendar appStartTimeCal = new GregorianCalendar();
		appStartTimeCal.setTimeInMillis(appStartTime);
		Calendar currentTimeCal = new GregorianCalendar();
		currentTimeCal.setTimeInMillis(System.currentTimeMillis());

		int startyear = appStartTimeCal.get(Calendar.YEAR);
		int startDay = appStartTimeCal.get(Calendar.DAY_OF_YEAR);
		int currentYear = currentTimeCal.get(Calendar.YEAR);
		int currentDay = currentTimeCal.get(Calendar.DAY_OF_YEAR);

		// Counts calendar days with each year as 365 days, not elapsed time. Example: a first
		// start on day 360 of year Y, read on day 5 of year Y+1, gives (Y+1)*365+5 − (Y*365+360) =
		// 10.
		return (currentYear * 365 + currentDay)
				- (startyear * 365 + startDay);
	}

	/**
	 * Start a list of activities.
	 */
	public static void startActivities(final Activity context, final ArrayList<Intent> intentList)
	{
		// A single intent is started directly. Several are passed as one array, which stacks them
		// in list order with the last one on top.
		if (intentList.size() == 1)
		{
			context.startActivity(intentList.get(0));
		}
		else
		{
			Intent[] intents = intentList.toArray(new Intent[intentList.size()]);
			// On API 19 the array goes through a one-shot PendingIntent with request code 23 and
			// is sent at once; a cancelled send is only logged.
			if (Build.VERSION.SDK_INT == 19)
			{
				// on API level 19 the intents are started through a PendingIntent
				PendingIntent pendingIntent = PendingIntent.getActivities(context,
						23, intents, PendingIntent.FLAG_ONE_SHOT);
				try
				{
					pendingIntent.send();
				}
				catch (PendingIntent.CanceledException e)
				{
					Logger.withTag("CommonUtils").error(e.getMessage());
				}
			}
			else
			{
				context.startActivities(intents, new Bundle());
			}
		}
	}
}

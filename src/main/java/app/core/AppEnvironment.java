/*
 * Holds app-wide settings as one lazily created shared instance. loadConfiguration copies the
 * package version, manifest metadata and login client IDs into public fields, and creates the
 * ProjectConfiguration named in the metadata; other startup code then reads these through
 * getInstance. Until loadConfiguration runs, the fields keep their defaults: empty strings, and a
 * null configuration and terms URL.
 */
package app.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.heartrate.R;

public final class AppEnvironment {

    /**
     * Created on the first getInstance call and reused after that; the constructor is protected,
     * so code outside the package can only construct through a subclass.
     */
    protected static AppEnvironment instance;
    public final AppVersion version = new AppVersion();
    public String appSecret = "";
    public String loginClientId = "";
    public String loginClientIdStaging = "";
    public ProjectConfiguration configuration;
    public String termsUrl;
    protected String market;
    protected Context context;
    private ActivityManager activityManager;

    protected AppEnvironment() {
    }

    public static AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    /**
     * An exception in the try block is logged and tracked, and every step after it is skipped.
     * Fields set before the failure keep their new values, and later ones keep their defaults; the
     * two login client IDs below are read either way.
     */
    public final void loadConfiguration(Application application) {
        context = application;
        activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            String packageName = application.getApplicationInfo().packageName;
            PackageInfo info = application.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

            version.versionName = info.versionName;
            version.versionCode = info.versionCode;

            Bundle appMetaData = application.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            // Bundle.getString returns null for a missing key, so a manifest without APP_SECRET
            // leaves appSecret null rather than empty.
            this.appSecret = appMetaData.getString("APP_SECRET");
            this.market = appMetaData.getString("APP_MARKET");

            // The metadata holds a fully qualified class name. The class is loaded by reflection
            // and built through its no-argument constructor, and init then receives the
            // Application.
            Class<?> configClass = Class.forName(appMetaData.getString("PROJECT_CONFIGURATION_CLASS"));
            this.configuration = (ProjectConfiguration) configClass.newInstance();
            this.configuration.init(application);

            String baseUrl = "http://www.terms.example/in-app/android/{app_key}/terms";
            // Dots in the package name become underscores before substitution; for example,
            // package a.b.c puts a_b_c in place of {app_key}.
            this.termsUrl = baseUrl.replace("{app_key}", packageName.replace(".", "_"));
        } catch (Exception e) {
            Logger.forTag("ApplicationStatus").warn("loadProjectConfiguration, Exception", e);
            AdvertisingIdStore.track("ApplicationStatus.Initialize", e);
        }

        this.loginClientId = application.getString(R.string.flavor_login_client_id);
        this.loginClientIdStaging = application.getString(R.string.flavor_login_client_id_staging);
    }

    public final String getMarket() {
        return market;
    }
}

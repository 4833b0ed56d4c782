/*
 * Runs the app's startup. configure loads AppEnvironment and migrates older local data in numbered
 * steps. From the loaded ProjectConfiguration it then wires crash reporting, the Facebook helper,
 * ServerApi and ContentHost, plus optional PushWoosh, Apptimize and Adjust setup. Launch counting,
 * default units and tamper checks run on a background thread started midway, alongside the
 * version-change check and EventBus registration that end configure. Shared state lives in static
 * singletons, mainly AppSession.instance; each use in this class creates it if it is absent, so
 * any step may be the first to build it.
 */
package app.core;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.dradatro.android.common.ProjectConfiguration;

import com.dradatro.android.heartrate.R;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Startup sequence for the application; configure must run once with the Application before
 * anything reads AppEnvironment, PreferenceField or AppSession.
 */
public abstract class ApplicationStarter implements AppLifecycleHandler {

    /**
     * Set first in configure; the crash-reporting setup reads it through this.application.
     */
    private Application application;

    @Override
    public void configure(Application application) {
        this.application = application;

        PreferenceField.init(application);

        final AppEnvironment environment = AppEnvironment.getInstance();
        // The configuration must be loaded here, before any read of configuration later in
        // configure or on the background thread.
        environment.loadConfiguration(application);

        // migrate locally stored data of older versions step by step
        LocalDataCleaner migrator = new LocalDataCleaner(application);
        // The migration runs only when there is a context and the stored step is below 2; at step
        // 2 both updates are done and nothing happens.
        if (migrator.context != null && migrator.timeout < 2) {
            // A stored step of 1 takes this path. It clears tokens, builds PreferenceReader if
            // none exists and resets user fields. If anything throws, the failure is tracked and
            // the user ID, login type and sync timestamps are restored from the configuration
            // instead.
            if (migrator.timeout == 1) {
                migrator.clearFacebookTokens();
                try {
                    try {
                        if (PreferenceReader.instance == null) {
                            Context storageContext = migrator.context;
                            if (storageContext == null) {
                                throw new NullPointerException("Context" + " should not be null");
                            }
                            PreferenceReader.instance = null;
                            // The builder starts at MEDIUM encryption over preferences named HAWK,
                            // and uses full encryption mode only when sessionsEnabled is true.
                            StoreBuilder builder = new StoreBuilder(storageContext);
                            builder.encryptionLevel = StoreBuilder.EncryptionType.MEDIUM;
                            builder.storage = new SharedPrefsStorage(migrator.context, "HAWK");
                            builder.encryptionMode = migrator.sessionsEnabled ? EncryptionMode.FULL : EncryptionMode.NONE;
                            if (builder.encryptionLevel == null) {
                                builder.encryptionLevel = StoreBuilder.EncryptionType.MEDIUM;
                            }
                            if (builder.encryptionLevel == StoreBuilder.EncryptionType.HIGHEST
                                    && TextUtils.isEmpty(builder.password)) {
                                throw new IllegalStateException("Password cannot be null if encryption mode is highest");
                            }
                            if (builder.encryptionLevel == null) {
                                builder.encryptionLevel = StoreBuilder.EncryptionType.MEDIUM;
                            }
                            // pick the encryption; fall back to none if it cannot be initialized
                            switch (builder.encryptionLevel) {
                                case NO_ENCRYPTION:
                                    builder.logger = new NoEncryption();
                                    break;
                                case HIGHEST:
                                    if (builder.storage == null) {
                                        builder.storage = new SharedPrefsStorage(builder.context, "HAWK");
                                    }
                                    builder.logger = new PasswordEncryption(builder.storage, builder.password);
                                    if (!builder.logger.init()) {
                                        new SharedPrefsStorage(builder.context, "324909sdfsd98098")
                                                .save("dfsklj2342nasdfoasdfcrpknasdf", true);
                                        builder.logger = new NoEncryption();
                                    }
                                    break;
                                // MEDIUM is the level set above, so this case is the one taken.
                                // PasswordEncryption runs without a password, and a failed init
                                // also saves a flag in a separate preference store.
                                case MEDIUM:
                                    if (builder.storage == null) {
                                        builder.storage = new SharedPrefsStorage(builder.context, "HAWK");
                                    }
                                    builder.logger = new PasswordEncryption(builder.storage, null);
                                    if (!builder.logger.init()) {
                                        new SharedPrefsStorage(builder.context, "324909sdfsd98098")
                                                .save("dfsklj2342nasdfoasdfcrpknasdf", true);
                                        builder.logger = new NoEncryption();
                                    }
                                    break;
                                default:
                                    throw new IllegalStateException("encryption mode should be valid");
                            }
                            // The finished builder is wrapped once; while an instance exists,
                            // later runs skip this whole setup.
                            PreferenceReader.instance = new PreferenceReader(builder);
                        }
                        // Runs whether the reader was just built or already existed.
                        LocalDataCleaner.resetUserFields();
                    } catch (Throwable e) {
                        AdvertisingIdStore.track("Hawk.RevertFailed", e);
                        AdvertisingIdStore.track("Hawk.RevertFailed", new IllegalStateException("revertHawk2"));
                        ProjectConfiguration restoreConfiguration = AppEnvironment.getInstance().configuration;
                        restoreConfiguration.restoreUserIdAndLoginType();
                        restoreConfiguration.restoreSyncTimestamps();
                    }
                } finally {
                    // deleteHawkPrefs always pairs with the clearFacebookTokens call above, even
                    // when reverting throws.
                    migrator.deleteHawkPrefs();
                }
                // Step 1 is done: the counter becomes 2 and is persisted, so the switch below
                // reaches default and does nothing more.
                migrator.timeout++;
                if (AppSession.instance == null) {
                    AppSession.instance = new AppState();
                }
                AppSession.instance.dataCleanerVersion.set(migrator.timeout);
            }
            // Trace for a stored 0: case 0 removes the Password key from the default shared
            // preferences and saves 1. It then falls into case 1, which clears tokens and saves 2.
            // A stored 1 never reaches case 1 here, because the block above has already moved it
            // to 2.
            switch (migrator.timeout) {
                case 0:
                    Logger.forTag("FeelGoodHelper").info("updateToV1");
                    PreferenceManager.getDefaultSharedPreferences(migrator.context).edit().remove("Password").apply();
                    migrator.timeout++;
                    if (AppSession.instance == null) {
                        AppSession.instance = new AppState();
                    }
                    AppSession.instance.dataCleanerVersion.set(migrator.timeout);
                    // falls through to the next update step
                case 1:
                    Logger.forTag("FeelGoodHelper").info("updateToV2");
                    migrator.clearFacebookTokens();
                    migrator.timeout++;
                    if (AppSession.instance == null) {
                        AppSession.instance = new AppState();
                    }
                    AppSession.instance.dataCleanerVersion.set(migrator.timeout);
                    break;
                default:
                    break;
            }
        }

        // create or restore storeholder instance
        if (OnboardingTrackerFactory.instance == null) {
            OnboardingTrackerFactory.instance = new OnboardingTrackerFactory();
        }
        // The tracking reporter is taken from the loaded configuration at each launch, replacing
        // any earlier one.
        OnboardingTrackerFactory.instance.tracker = AppEnvironment.getInstance().configuration.getTrackingReporter();

        ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        try {
            // Any exception during crash-reporting setup is only logged, so startup goes on
            // without it.
            if (AppEnvironment.getInstance().configuration.isHockeyCrashReportingEnabled()) {
                HockeyCrashSetup.init();

                // setup Hockeyapp with current appId and listener
                final String apphockeyApp_id = this.application.getResources().getString(R.string.flavor_hockey_app_id);

                HockeyAppRegistrar.register(this.application, apphockeyApp_id, new HockeyCrashListener(this.application));
                HockeyAppCrashHandler.setup(this.application, apphockeyApp_id);
            }
        } catch (final Exception e) {
            Logger.forTag("AppStartHandler").warn("initializeHockeyCrashReporting: " + e.getMessage());
        }

        // register facebook app information
        String facebookAppId;
        // Production configurations use the main Facebook app ID and all others the staging ID;
        // the event logging ID is the same for both.
        if (AppEnvironment.getInstance().configuration.useProductionEnvironment()) {
            facebookAppId = application.getString(R.string.flavor_facebook_app_id);
        } else {
            facebookAppId = application.getString(R.string.flavor_facebook_app_id_staging);
        }

        String facebookAppEventLoggingId = application.getString(R.string.flavor_facebook_app_event_logging_id);

        FacebookCallbacks facebookCallbacks = new FacebookCallbacks(this);
        // FacebookHelper is configured through static fields, and FacebookCallbacks receives its
        // events.
        FacebookHelper.appId = facebookAppId;
        FacebookHelper.appEventLoggingId = facebookAppEventLoggingId;
        FacebookHelper.appInterface = facebookCallbacks;

        final AdvertisingIdFetcher localAdFetcher = new AdvertisingIdFetcher(application);
        // The advertising ID is fetched on its own thread, so configure does not wait for it.
        new Thread(localAdFetcher, "AdvertiserIdThread").start();

        final ProjectConfiguration projectConfiguration = AppEnvironment.getInstance().configuration;
        AppEnvironment environment2 = AppEnvironment.getInstance();

        ProjectConfiguration configuration = environment2.configuration;
        // ServerApi gets the base URL, app secret and device details here; the token, settings
        // request and ContentHost config below read back from it.
        ServerApi.init(application, ApiUrls.getApiBaseUrl(), environment2.appSecret,
                DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getOsVersion(),
                DeviceInfo.getSimInfo(application), DeviceInfo.getScreenResolution(application));
        // Test mode follows isPro and production mode follows isValidLicense; the background
        // thread sets production mode again.
        ServerApi.setTestMode(configuration.isPro());
        ServerApi.setProductionMode(configuration.isValidLicense());
        if (AppSession.instance == null) {
            AppSession.instance = new AppState();
        }
        final AppState appSession = AppSession.instance;
        // A stored non-empty session token is used first; otherwise the token comes from
        // DeviceAccountHandler.
        ServerApi.setSessionToken((!TextUtils.isEmpty(appSession.sessionToken.get())) ? appSession.sessionToken.get() : DeviceAccountHandler.getInstance(application).getAuthToken());

        ServerApi.disableLogging();
        ServerApi.getAppSettings(new AppSettingsRequest(), new AppSettingsListener());
        // the content bundle update reaches the same web API with the same identity and session
        ContentHost.getInstance().init(application, new WebserviceConfig(ServerApi.getAppKey(), environment2.appSecret,
                environment2.version.versionName, ServerApi.getSessionToken(), ApiUrls.getApiBaseUrl()), configuration.isDeveloperVersion());

        if (projectConfiguration.isPushWooshEnabled()) {
            initPushWoosh(application);
        }

        // Apptimize starts here only when it is needed on startup; otherwise the background thread
        // starts it. An enabled configuration therefore gets exactly one setup.
        if (projectConfiguration.isApptimizeEnabled() && projectConfiguration.isApptimizeNeededOnStartup()) {
            setupApptimize(application);
        }

        // Adjust is configured only when session tracking is enabled; the shared AdjustTracker
        // keeps the application context and receives attribution changes.
        if (AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
            if (AdjustTracker.instance == null) {
                AdjustTracker.instance = new AdjustTracker();
            }
            AdjustTracker tracker = AdjustTracker.instance;
            tracker.context = application.getApplicationContext();
            ProjectConfiguration trackingConfiguration = AppEnvironment.getInstance().configuration;
            String adjustToken = trackingConfiguration.getAdjustToken();
            // The environment string is production in every build; developer versions only raise
            // the log level to verbose.
            AdjustConfig config = new AdjustConfig(tracker.context, adjustToken, "production");
            if (trackingConfiguration.isDeveloperVersion()) {
                config.setLogLevel(LogLevel.VERBOSE);
            }
            config.setOnDeeplinkResponseListener(null);
            config.setOnAttributionChangedListener(new AdjustTracker.AttributionListener(tracker));
            Adjust.onCreate(config);
        }

        // execute the rest asynchronously
        final Runnable asyncInitializer = new Runnable() {

            @Override
            public final void run() {
                int launchCount;
                // This is configure's application parameter, captured by the anonymous class, not
                // the field.
                final Application app = application;
                final ProjectConfiguration currentConfiguration = environment.configuration;

                if (currentConfiguration.isApptimizeEnabled() && !currentConfiguration.isApptimizeNeededOnStartup()) {
                    setupApptimize(app);
                }

                AdvertisingIdStore.track("App.Started", new Attribute[0]);

                ServerApi.setProductionMode(currentConfiguration.isValidLicense());

                // handle unitsystem/preference initializations
                if (AppSession.instance == null) {
                    AppSession.instance = new AppState();
                }
                launchCount = AppSession.instance.launchCount.get();
                // A stored count of 0 marks a first launch, and units are chosen from the default
                // locale. For example, a metric locale stores unitSystem 1 (otherwise 2), and a
                // Celsius locale stores temperature 0 (otherwise 1).
                if (launchCount == 0) {
                    PushWooshHelper.recordSessionStart();
                    UserSession userSession = UserSession.getInstance();
                    Locale locale = Locale.getDefault();
                    userSession.unitSystem.set(LocaleUnits.isMetric(locale) ? 1 : 2);
                    userSession.unitSystemTemperature.set(LocaleUnits.isCelsius(locale) ? 0 : 1);
                    int weightUnit = LocaleUnits.getWeightUnit(locale);
                    // Only weight units 0 and 1 are stored; any other value leaves the existing
                    // setting.
                    if (weightUnit == 0 || weightUnit == 1) {
                        userSession.unitSystemWeight.set(weightUnit);
                    }
                } else {
                    if (AppSession.instance == null) {
                        AppSession.instance = new AppState();
                    }
                    // Later launches record a session start only while the stored sync time is 0.
                    if (AppSession.instance.lastSyncTime.get() == 0) {
                        PushWooshHelper.recordSessionStart();
                    }
                }

                if (AppSession.instance == null) {
                    AppSession.instance = new AppState();
                }
                // Incremented after the checks above have read the old value, so the first launch
                // stores 1.
                AppSession.instance.launchCount.set(launchCount + 1);

                if (!currentConfiguration.isTamperDetectionEnabled()) {
                    return;
                }
                // report rooted devices or attached debuggers
                boolean rooted = RootDetector.isRooted(app);
                // The debugger check runs only when no root was found; either result sends the
                // same tamper report.
                if (!rooted) {
                    rooted = DebuggerDetector.isDebuggerAttached(app);
                }
                if (rooted) {
                    AppEnvironment.getInstance().configuration.getTrackingReporter().trackTamperDetection(app);
                }
            }
        };
        // This thread runs alongside the rest of configure, so both it and the version check below
        // read and write AppSession.
        new Thread(asyncInitializer, "AppStartHandler").start();

        // version update / migration handler
        try {
            final String str = application.getPackageName();
            final PackageInfo info = application.getPackageManager().getPackageInfo(str, 0);
            final int newVersionCode = info.versionCode;

            if (AppSession.instance == null) {
                AppSession.instance = new AppState();
            }
            // Trace: a stored code of 0 with an installed code of 42 leaves versionChanged false,
            // yet still calls onVersionUpdate and stores 42. A stored 40 sets versionChanged true.
            // An equal code changes nothing beyond the reset to false.
            final int oldVersionCode = AppSession.instance.lastVersionCode.get();
            if (AppSession.instance == null) {
                AppSession.instance = new AppState();
            }
            AppSession.instance.versionChanged.set(false);

            if (oldVersionCode < newVersionCode) {
                if (oldVersionCode > 0) {
                    if (AppSession.instance == null) {
                        AppSession.instance = new AppState();
                    }
                    AppSession.instance.versionChanged.set(true);
                }
                onVersionUpdate(application, oldVersionCode, newVersionCode);
                if (AppSession.instance == null) {
                    AppSession.instance = new AppState();
                }
                AppSession.instance.lastVersionCode.set(newVersionCode);
            }
        } catch (final PackageManager.NameNotFoundException nnfe) {
        } catch (Exception e) {
            Logger.forTag("AppStartHandler").error("Application::checkForVersionUpdate failed " + e.getMessage());
        }

        // Registration lets onEventMainThread receive the SubscriberExceptionEvent posts of the
        // default EventBus.
        EventBus.getDefault().register(this);

        // This only disables onboarding; an enabled configuration leaves OnboardingManager as it
        // is.
        if (!AppEnvironment.getInstance().configuration.isOnboardingEnabled()) {
            OnboardingManager.getInstance().enabled = false;
        }
    }

    /**
     * Only obtains the AnalyticsPropertiesProvider instance; being public and non-final, it can be
     * overridden by subclasses.
     */
    public void initPushWoosh(Application application) {
        AnalyticsPropertiesProvider.getProviderInstance(application);
    }

    /**
     * Sets up Apptimize with logging and developer mode disabled,
     * using the flavor's Apptimize key.
     *
     * @param application Application context
     */
    static void setupApptimize(Application application) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setLogLevel(ApptimizeOptions.LogLevel.OFF);
        options.setDeveloperModeDisabled(true);
        String key;
        key = application.getString(R.string.flavor_apptimize_key);
        Apptimize.setup(application, key, options);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscriberExceptionEvent event) {
        // Reports exceptions thrown inside other EventBus subscribers under the EventBus tag.
        AdvertisingIdStore.trackException("EventBus", event.throwable, true);
    }

    /**
     * Calls trackUserSwitch only while versionUpdateHandled is false; nothing in this class resets
     * that flag, so the call happens on the first update only.
     */
    public void onVersionUpdate(final Application application, int oldVersionCode, int newVersionCode) {
        if (AppSession.instance == null) {
            AppSession.instance = new AppState();
        }
        if (!AppSession.instance.versionUpdateHandled.get()) {
            PushWooshHelper.trackUserSwitch();
            if (AppSession.instance == null) {
                AppSession.instance = new AppState();
            }
            AppSession.instance.versionUpdateHandled.set(true);
        }
    }
}

package app.core;

/**
 * Process-wide state holders. instance and preferences are one AppPreferences2 under two names, so
 * a value written through one is read through the other; featureFlags reads the server flags the
 * last answer stored from the start; the settings are created on first use.
 */
public class AppSession
{
    public static AppPreferences2 instance = new AppPreferences2();
    public static AppPreferences2 preferences = instance;
    public static FeatureFlags featureFlags = new FeatureFlags();
    public static SessionSettings settings;
}

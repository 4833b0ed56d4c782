package app.core;

/**
 * Process-wide state holders. instance and preferences are one AppPreferences2 under two names, so
 * a value written through one is read through the other; the others are created on first use.
 */
public class AppSession
{
    public static AppPreferences2 instance = new AppPreferences2();
    public static AppPreferences2 preferences = instance;
    public static FeatureFlags featureFlags;
    public static SessionSettings settings;
}

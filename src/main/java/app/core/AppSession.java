/*
 * Static holders shared by the whole process. Reassigning instance later does not change
 * preferences: the two share only the object assigned when the class loads.
 */
package app.core;

/**
 * Process-wide state holders. instance and preferences are one AppState under two names, so
 * a value written through one is read through the other; featureFlags reads the server flags the
 * last answer stored from the start; the settings are created on first use.
 */
public class AppSession
{
    public static AppState instance = new AppState();
    public static AppState preferences = instance;
    public static FeatureFlags featureFlags = new FeatureFlags();
    public static SessionSettings settings;
}

package app.core;

/**
 * Static holder for the app-wide preferences. The field is null until something assigns it.
 */
public final class SettingsHolder extends AppSession
{
    public static AppPreferences settings;
}

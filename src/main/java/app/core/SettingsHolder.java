package app.core;

/**
 * Static holder for the app-wide preferences. The field is null until something assigns it;
 * getSettings creates it on first use.
 */
public final class SettingsHolder extends AppSession
{
    public static AppPreferences settings;

    public static AppPreferences getSettings()
    {
        if (settings == null)
        {
            settings = new AppPreferences();
        }
        return settings;
    }
}

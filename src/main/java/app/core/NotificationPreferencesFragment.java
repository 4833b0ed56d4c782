/*
 * Notification settings screen: loadPreferences inflates the notification XML and keeps the time,
 * enabled and vibration preferences. setupListeners attaches one PreferenceChangeHandler to all
 * three and shows the stored reminder time as the time entry's summary. Each time the screen
 * stops, onStop reschedules the reminder notification through MainScreenHelper.
 */
package app.core;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dradatro.android.common.util.preference.TimePreference;

public class NotificationPreferencesFragment extends BasePreferenceFragment
{
    static final class PreferenceChangeHandler
        implements android.preference.Preference.OnPreferenceChangeListener
    {

        /**
         * Copies the new value into the PreferenceField with the same key; returning true lets the
         * framework store the change.
         */
        public final boolean onPreferenceChange(Preference preference, Object obj)
        {
            PreferenceField.setValueByKey(preference.getKey(), obj);
            return true;
        }

    }

    public static final class PreferenceHolder
    {

        Preference secondPreference;
        Preference thirdPreference;
        Preference timePreference;
    }


    private final PreferenceHolder prefs = new PreferenceHolder();

    public NotificationPreferencesFragment()
    {
    }

    protected final void loadPreferences()
    {
        PreferenceScreen preferencescreen;
        addPreferencesFromResource(com.cardiio.cardiio.iphone.R.xml.pref_notification);
        preferencescreen = PreferenceScreenHelper.createScreen(preferenceManager);
        // Creates the shared AppPreferences on first use, since its keys name the preferences
        // looked up below.
        if (SettingsHolder.settings == null)
        {
            SettingsHolder.settings = new AppPreferences();
        }
        AppPreferences apppreferences = SettingsHolder.settings;
        prefs.timePreference = preferencescreen.findPreference(apppreferences.calendarSetting.key);
        prefs.secondPreference = preferencescreen.findPreference(apppreferences.notificationEnabled.key);
        prefs.thirdPreference = preferencescreen.findPreference(apppreferences.notificationVibration.key);
    }

    protected final void setupListeners()
    {
        PreferenceChangeHandler preferencechangehandler = new PreferenceChangeHandler();
        if (SettingsHolder.settings == null)
        {
            SettingsHolder.settings = new AppPreferences();
        }
        AppPreferences apppreferences = SettingsHolder.settings;
        prefs.timePreference.setOnPreferenceChangeListener(preferencechangehandler);
        // The summary is set once, while listeners are set up, from the stored calendarSetting
        // time formatted with TimePreference's format for this activity.
        prefs.timePreference.setSummary(TimePreference.getTimeFormat(getActivity()).format(apppreferences.calendarSetting.get().getTime()));
        prefs.secondPreference.setOnPreferenceChangeListener(preferencechangehandler);
        prefs.thirdPreference.setOnPreferenceChangeListener(preferencechangehandler);
    }

    public void onStop()
    {
        super.onStop();
        MainScreenHelper.scheduleReminderNotification(getActivity());
    }
}

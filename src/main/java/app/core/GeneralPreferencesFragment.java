/*
 * Settings screen for general options: loadPreferences inflates the general preference XML, and
 * bindPreferences looks up three checkboxes and a tutorial entry into a PreferenceViews holder.
 * setupListeners then uses that holder to open the tutorial on click. BasePreferenceFragment calls
 * loadPreferences before setupListeners, so the holder is filled by then.
 */
package app.core;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;

import com.dradatro.android.heartrate.activities.TutorialActivity;

public final class GeneralPreferencesFragment extends BasePreferenceFragment
{
    /**
     * Holds the Preference objects found by bindPreferences; a field stays null when the screen
     * has no preference with that key.
     */
    public static final class PreferenceViews
    {

        public CheckBoxPreference firstCheckBox;
        public CheckBoxPreference secondCheckBox;
        public CheckBoxPreference thirdCheckBox;
        public Preference tutorialPreference;
    }


    private final PreferenceViews prefViews = new PreferenceViews();

    public GeneralPreferencesFragment()
    {
    }

    public static void bindPreferences(PreferenceViews preferenceviews, PreferenceScreen preferencescreen)
    {
        // Creates the shared AppPreferences on first use, so its keys are available to look up.
        if (SettingsHolder.settings == null)
        {
            SettingsHolder.settings = new AppPreferences();
        }
        AppPreferences apppreferences = SettingsHolder.settings;
        preferenceviews.firstCheckBox = (CheckBoxPreference)preferencescreen.findPreference(apppreferences.soundOn.key);
        preferenceviews.secondCheckBox = (CheckBoxPreference)preferencescreen.findPreference(apppreferences.autoStart.key);
        preferenceviews.thirdCheckBox = (CheckBoxPreference)preferencescreen.findPreference(apppreferences.autoShareView.key);
        // The tutorial entry has no AppPreferences field, so its key comes from a string resource.
        preferenceviews.tutorialPreference = preferencescreen.findPreference(preferencescreen.getContext().getString(com.cardiio.cardiio.iphone.R.string.pref_key_tutorial));
    }

    protected final void loadPreferences()
    {
        addPreferencesFromResource(com.cardiio.cardiio.iphone.R.xml.pref_general);
        bindPreferences(prefViews, PreferenceScreenHelper.createScreen(preferenceManager));
    }

    protected final void setupListeners()
    {
        PreferenceViews preferenceviews = prefViews;
        PreferenceScreenHelper.createScreen(preferenceManager);
        final FragmentActivity fragmentactivity = getActivity();
        preferenceviews.tutorialPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // Opens TutorialActivity from the captured activity.
            public final boolean onPreferenceClick(Preference preference)
            {
                fragmentactivity.startActivity(new Intent(fragmentactivity, TutorialActivity.class));
                // Returning true marks the click as handled.
                return true;
            }

        });
    }
}

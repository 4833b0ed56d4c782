/*
 * Base for preference screens: onCreate loads the preferences before setting up listeners and
 * enables the options menu, and while the fragment is resumed each changed key is passed to
 * PreferenceField.loadValue.
 */
package app.core;

import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class BasePreferenceFragment extends PreferenceFragmentBase
{

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * inline anonymous listener could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        public final void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String s)
        {
            PreferenceField.loadValue(s);
        }

    };

    public BasePreferenceFragment()
    {
    }

    protected abstract void loadPreferences();

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        loadPreferences();
        setupListeners();
        setHasOptionsMenu(true);
    }

    public void onPause()
    {
        super.onPause();
        preferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    public void onResume()
    {
        super.onResume();
        preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    protected abstract void setupListeners();
}

/*
 * Hosts framework preferences in a support Fragment. onCreate creates the PreferenceManager,
 * onCreateView supplies the ListView, and onActivityCreated binds the screen built so far to that
 * list. onStop and onDestroy pass the activity's stop and destroy on to the manager through
 * PreferenceScreenHelper. addPreferencesFromResource needs the manager, so it may only be called
 * after onCreate.
 */
package app.core;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The framework's PreferenceFragment on the support library's Fragment: preferences are inflated
 * from XML into the fragment's PreferenceManager, shown in a list, and told when the activity stops
 * and when the fragment is destroyed.
 */
public abstract class PreferenceFragmentBase extends Fragment
{
    /**
     * The first request code handed to the PreferenceManager.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    protected PreferenceManager preferenceManager;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The manager keeps the default shared preferences, the same file PreferenceField uses.
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Built in code instead of inflated, with the id android.R.id.list.
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Null while no preferences have been added; the list then stays empty.
        PreferenceScreen preferenceScreen = PreferenceScreenHelper.createScreen(preferenceManager);
        if (preferenceScreen != null)
        {
            preferenceScreen.bind(listView);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Runs after super.onStop, passing the stop on to the manager through the helper.
        PreferenceScreenHelper.dispatch(preferenceManager, "dispatchActivityStop");
    }

    @Override
    public void onDestroyView()
    {
        // Drops the reference so the destroyed view is not held by the fragment.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The destroy reaches the manager after the fragment itself is destroyed.
        PreferenceScreenHelper.dispatch(preferenceManager, "dispatchActivityDestroy");
    }

    /**
     * Adds the preferences of the XML to the current screen (a new screen the first time).
     */
    public void addPreferencesFromResource(int preferencesResId)
    {
        // The current screen is passed as the root, so each call adds to it and the first call
        // gets a new screen. setScreen then makes the result the manager's screen.
        PreferenceScreen preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, PreferenceScreenHelper.createScreen(preferenceManager));
        PreferenceScreenHelper.setScreen(preferenceManager, preferenceScreen);
    }
}

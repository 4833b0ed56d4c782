package app.core;

import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;

import com.dradatro.android.heartrate.activities.TutorialActivity;

/**
 * Opens TutorialActivity from the captured activity when the preference is clicked.
 */
final class GeneralPreferencesFragment$5
    implements android.preference.Preference.OnPreferenceClickListener
{

    final FragmentActivity activity;

    GeneralPreferencesFragment$5(FragmentActivity fragmentactivity)
    {
        activity = fragmentactivity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        activity.startActivity(new Intent(activity, TutorialActivity.class));
        // True marks the click as handled, so no default action follows.
        return true;
    }
}

/*
 * Hosts SettingsFragment alone in a plain FragmentActivity, clicks each of its entries, and checks
 * what replaces it in android.R.id.content, that back returns to it, and that the promo code entry
 * opens a dialog instead of a fragment.
 */
package com.dradatro.android.heartrate.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cardiio.cardiio.iphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppPreferences;
import app.core.GeneralPreferencesFragment;
import app.core.NotificationPreferencesFragment;
import app.core.PreferenceField;
import app.core.PromoCodeDialog;
import app.core.SettingsHolder;

/** The settings screen opens the general settings and the reminder in its place, and the promo code entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void eachEntryOpensItsPartAndBackReturns() {
        // PreferenceField gets the application before AppPreferences is built, and a fresh
        // AppPreferences becomes the shared settings for the fragments opened here.
        PreferenceField.init(RuntimeEnvironment.getApplication());
        SettingsHolder.settings = new AppPreferences();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();

        // The click's transaction is committed asynchronously, so executePendingTransactions must
        // run before the container is read.
        activity.findViewById(R.id.fragment_settings_general).performClick();
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentById(android.R.id.content) instanceof GeneralPreferencesFragment);
        // Popping the back stack returns to SettingsFragment, so each entry is tried from the same
        // screen.
        fragments.popBackStackImmediate();
        activity.findViewById(R.id.fragment_settings_notification).performClick();
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentById(android.R.id.content) instanceof NotificationPreferencesFragment);
        fragments.popBackStackImmediate();
        // The exact class is compared, so a subclass standing in the container would fail the
        // check.
        assertEquals(SettingsFragment.class, fragments.findFragmentById(android.R.id.content).getClass());

        // The promo code entry adds no fragment; the latest dialog is a PromoCodeDialog.
        activity.findViewById(R.id.fragment_settings_promo_code).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromoCodeDialog);
    }
}

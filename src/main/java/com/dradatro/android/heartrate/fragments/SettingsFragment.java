/*
 * Builds the settings screen from its layout and routes taps on its three entries. The promo code
 * entry shows a dialog over the screen. Either other entry swaps a preferences fragment into this
 * fragment's container on the back stack, so back returns here. The fragment itself is the single
 * click listener for all three entries.
 */
package com.dradatro.android.heartrate.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cardiio.cardiio.iphone.R;

import app.core.GeneralPreferencesFragment;
import app.core.NotificationPreferencesFragment;
import app.core.PromoCodeDialog;

/**
 * The settings screen: general settings and the reminder each open in its place (back returns
 * here), the promo code entry opens the promo code dialog.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.fragment_settings_general).setOnClickListener(this);
        view.findViewById(R.id.fragment_settings_notification).setOnClickListener(this);
        view.findViewById(R.id.fragment_settings_promo_code).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_settings_promo_code) {
            new PromoCodeDialog(getActivity()).show();
            return;
        }
        // Any id other than the promo code entry lands here, so only the general entry gets
        // GeneralPreferencesFragment. The notification entry, and any other view wired to this
        // listener, gets NotificationPreferencesFragment.
        Fragment preferences = v.getId() == R.id.fragment_settings_general ? new GeneralPreferencesFragment() : new NotificationPreferencesFragment();
        // getId() is this fragment's own container id, so the preferences fragment takes its
        // place; addToBackStack(null) lets back undo the replace.
        getFragmentManager().beginTransaction().replace(getId(), preferences).addToBackStack(null).commit();
    }
}

/*
 * Shows one heart-rate measurement read-only, with values taken from the hosting activity's
 * SettingsViewModel. onCreateView inflates the layout, passes the inflated view to the base
 * class's bindViews, and then injects this class's fields. onActivityCreated fills in the note,
 * the session type, the feeling, the bpm counter, and the date and time. It then places the bpm
 * indicator on a scale once layout has finished. The hosting activity must implement Host.
 */
package com.dradatro.android.heartrate.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cardiio.cardiio.iphone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.core.FeelingResources;
import app.core.MeasurementDetailEditFragment;
import app.core.MeasurementResult;
import app.core.MeasurementViewBase;
import app.core.SessionDataManager;
import app.core.SettingsViewModel;

public class MeasurementDetailViewFragment extends MeasurementViewBase
{

    public static interface ActionListener
    {

        public void applyChanges();
    }

    /**
     * This is the contract the hosting activity must implement. Of its methods, this class calls
     * only getSettings.
     */
    public static interface Host
    {
        public void setEditFragment(MeasurementDetailEditFragment editFragment);
        public SettingsViewModel getSettings();
        public void onRefresh();
        public void onSaveRequested();
        public void registerListener(ActionListener listener);
    }

    @InjectView(R.id.fragment_measurement_detail_view_note_container) protected View noteContainer;
    @InjectView(R.id.fragment_measurement_detail_view_feeling_container) protected View feelingContainer;

    @InjectView(R.id.fragment_measurement_detail_view_note) protected TextView txtNote;
    @InjectView(R.id.fragment_measurement_detail_view_type_label) protected TextView txtType;
    @InjectView(R.id.fragment_measurement_detail_view_date) protected TextView txtDate;
    @InjectView(R.id.fragment_measurement_detail_view_time) protected TextView txtTime;
    @InjectView(R.id.fragment_measurement_detail_view_feeling_label) protected TextView txtFeeling;
    @InjectView(R.id.fragment_measurement_detail_view_feeling_image) protected ImageView imgFeeling;
    @InjectView(R.id.fragment_measurement_detail_view_type_image) protected ImageView imgType;

    public static MeasurementDetailViewFragment newInstance()
    {
        return new MeasurementDetailViewFragment();
    }

    public MeasurementDetailViewFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_measurement_detail_view, container, false);
        // bindViews is the base class's hook. It receives the inflated view before this class's
        // own annotated fields are injected from it.
        bindViews(view);
        // Must run after inflation. It fills the nine annotated fields through the matching
        // injector, which fails if any of their ids is missing from this layout.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle state)
    {
        super.onActivityCreated(state);

        // A ClassCastException is thrown here if the activity does not implement Host.
        Host hostActivity = (Host)getActivity();
        final SettingsViewModel settings = hostActivity.getSettings();
        // With no settings the method returns early, and every view stays as the layout inflated
        // it.
        if (settings == null)
        {
            return;
        }

        // set note
        if (settings.title.get() == null || settings.title.get().equals(""))
        {
            // A null or empty title hides the whole note container instead of showing a blank
            // note.
            noteContainer.setVisibility(View.GONE);
        } else
        {
            txtNote.setText(settings.title.get());
        }

        // set type
        int typeResId = 0;
        int typeImgId = 0;
        // An id of 0 means no resource. A session type that no case matches leaves both ids at 0,
        // so the fallbacks below apply.
        switch(settings.scaleMode.get()){
            case BEFORE_SPORT:
                typeResId = R.string.detail_activity_type_before_sport;
                typeImgId = R.drawable.ic_hr_type_before_sport_medium;
                break;
            case AFTER_SPORT:
                typeResId = R.string.detail_activity_type_after_sport;
                typeImgId = R.drawable.ic_hr_type_after_sport_medium;
                break;
            case REST:
                typeResId = R.string.detail_activity_type_rest;
                typeImgId = R.drawable.ic_hr_type_sleep_medium;
                break;
            case MAX:
                typeResId = R.string.detail_activity_type_max;
                typeImgId = R.drawable.ic_hr_type_max_medium;
                break;
            case CUSTOM:
                typeResId = R.string.detail_activity_type_custom;
                typeImgId = R.drawable.ic_hr_type_custom_medium;
                break;
        }

        if (typeResId == 0)
        {
            // When no case matched, a dash stands in for the type label.
            txtType.setText("-");
        } else{
            txtType.setText(getString(typeResId));
        }

        if (typeImgId == 0)
        {
            // INVISIBLE keeps the icon's layout space, whereas GONE would let neighbouring views
            // shift.
            imgType.setVisibility(View.INVISIBLE);
        } else
        {
            imgType.setImageResource(typeImgId);
        }

        // The same count value selects both the icon and the text. When the icon id is not
        // positive, the whole feeling row is hidden and the text id goes unused.
        int feelingImgId = FeelingResources.feelingIconRes(settings.count.get().intValue());
        int feelingTxtId = FeelingResources.feelingStringRes(settings.count.get().intValue());

        if (feelingImgId > 0)
        {
            imgFeeling.setImageResource(feelingImgId);
            txtFeeling.setText(feelingTxtId);
        } else
        {
            feelingContainer.setVisibility(View.GONE);
        }

        // set counter
        bpmView.setValue(settings.defaultIndex.get().intValue());

        // set date and time
        Calendar date = Calendar.getInstance();
        // roundedTime is read as epoch milliseconds. The date and time are then formatted
        // separately, each in the SHORT style of the default locale.
        date.setTimeInMillis(settings.roundedTime.get().longValue());
        java.text.DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        java.text.Format timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        txtDate.setText(df.format(date.getTime()));
        txtTime.setText(timeFormat.format(date.getTime()));

        final int bpm = settings.defaultIndex.get().intValue();
        MeasurementResult.SessionType sessionType = settings.scaleMode.get();
        // The returned array needs at least four entries. Here ranges[0] is the scale minimum and
        // ranges[3] the maximum, while updateScaleLabels receives all of them.
        int[] ranges = SessionDataManager.getInstance(getActivity()).getScaleRange(sessionType);
        updateScaleLabels(ranges);
        final float fraction;
        // The indicator stays hidden until the layout pass below allows it to be placed.
        bpmIndicator.setVisibility(View.INVISIBLE);

        // determine slide value
        int localBpm = Math.max(ranges[0], Math.min(ranges[3], bpm));
        // bpm is clamped into [ranges[0], ranges[3]] first, so fraction stays between 0 and 1. For
        // example, with bounds 40 and 200, bpm 120 gives (120 - 40) / 160 = 0.5, and bpm 220 is
        // clamped to 200, giving 1.0.
        fraction = (float)(localBpm - ranges[0])/(float)(ranges[3] - ranges[0]);

        // Placement waits for a global layout because the indicator's position depends on measured
        // sizes that onActivityCreated does not have yet.
        ViewTreeObserver vto = bpmIndicator.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public final void onGlobalLayout()
            {
                // The listener removes itself on its first call, so the indicator is placed once
                // instead of on every later layout. Below API 16 the older method name is used,
                // because removeOnGlobalLayoutListener exists only from API 16 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bpmIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else{
                    bpmIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // fraction is computed once, before the listener is registered. The listener
                // captures it as a final local variable.
                fadeSlideIndicator(fraction);
            }});
    }
}

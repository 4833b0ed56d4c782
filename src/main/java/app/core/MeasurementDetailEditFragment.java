/*
 * Note, session type and feeling come from the saved bundle on recreation, or else from the host's
 * SettingsViewModel in onCreate. onCreateView binds the views, tags each choice with its value and
 * replays a click on the stored choice, so check marks and labels match. onActivityCreated reads
 * the value for bpmValueView, draws the scale for the session type, animates the indicator after
 * the first layout and registers the fragment with the host. Each click leaves only the clicked
 * view checked within its group, and applyChanges writes note, type and feeling back to the model.
 */
package app.core;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.fragments.MeasurementDetailViewFragment;

/**
 * Edit form for a measurement's note, session type and feeling. It starts from the host's view
 * model; state is saved across recreation and pushed to the view model when applyChanges runs.
 */
public final class MeasurementDetailEditFragment extends MeasurementViewBase implements MeasurementDetailViewFragment.ActionListener {

    /**
     * Bundle keys for the instance state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String ARG_NOTE = "note";
    private static final String ARG_FEELING = "feeling";
    private static final String ARG_TYPE = "type";

    /**
     * note holds the value taken in onCreate or at the last applyChanges, not the live text of
     * noteField.
     */
    private String note;
    private MeasurementResult.SessionType type = MeasurementResult.SessionType.CUSTOM;
    /**
     * feeling is the value shown by bpmValueView and placed on the scale, read from defaultIndex
     * in onActivityCreated; selectedFeeling is the chosen feeling tag, 0 when none is chosen.
     */
    private int feeling;
    private int selectedFeeling = 0;

    private TextView noteField;

    private CheckedTextView typeAnytimeView;
    private CheckedTextView typeRestingView;
    private CheckedTextView typeBeforeSportView;
    private CheckedTextView typeAfterSportView;
    private CheckedTextView typeMaxView;
    private CheckedTextView feelingAwesomeView;
    private CheckedTextView feelingGoodView;
    private CheckedTextView feelingSoSoView;
    private CheckedTextView feelingSluggishView;
    private CheckedTextView feelingInjuredView;
    private ScrollView scrollView;
    private View saveButton;

    public static MeasurementDetailEditFragment newInstance() {
        return new MeasurementDetailEditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved bundle takes priority over the view model, so the type and
        // feeling chosen before recreation are kept.
        if (savedInstanceState != null) {
            this.note = savedInstanceState.getString(ARG_NOTE);
            if ((this.selectedFeeling = savedInstanceState.getInt(ARG_FEELING)) == 0) {
                this.selectedFeeling = 0;
            }
            int typeCode = savedInstanceState.getInt(ARG_TYPE);
            // Type code 0 is read back as CUSTOM without asking the mapper; getInt also returns 0
            // when the key is missing.
            if (typeCode == 0) {
                this.type = MeasurementResult.SessionType.CUSTOM;
                return;
            }
            this.type = MeasurementCursorMapper.codeToType(typeCode);
        } else {
            // A new form starts from the measurement's values, which applyChanges writes back.
            SettingsViewModel model = ((MeasurementDetailViewFragment.Host) getActivity()).getSettings();
            this.note = model.title.get();
            this.type = model.scaleMode.get();
            this.selectedFeeling = model.count.get();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measurement_detail_edit, container, false);
        bindViews(view);

        noteField = (EditText) view.findViewById(R.id.measurement_note);

        typeAnytimeView = view.findViewById(R.id.measurement_type_anytime);
        // Each type view carries its SessionType as a tag; typeClickListener reads it back to set
        // type.
        typeAnytimeView.setTag(MeasurementResult.SessionType.CUSTOM);
        typeRestingView = view.findViewById(R.id.measurement_type_resting);
        typeRestingView.setTag(MeasurementResult.SessionType.REST);
        typeBeforeSportView = view.findViewById(R.id.measurement_type_before_sport);
        typeBeforeSportView.setTag(MeasurementResult.SessionType.BEFORE_SPORT);
        typeAfterSportView = view.findViewById(R.id.measurement_type_after_sport);
        typeAfterSportView.setTag(MeasurementResult.SessionType.AFTER_SPORT);
        typeMaxView = view.findViewById(R.id.measurement_type_max);
        typeMaxView.setTag(MeasurementResult.SessionType.MAX);

        feelingAwesomeView = view.findViewById(R.id.measurement_feeling_awesome);
        // Feeling views carry int tags awesome 1, so-so 2, sluggish 3, injured 4 and good 5. These
        // are the values stored in selectedFeeling and matched in the switch below.
        feelingAwesomeView.setTag(1);
        feelingGoodView = view.findViewById(R.id.measurement_feeling_good);
        feelingGoodView.setTag(5);
        feelingSoSoView = view.findViewById(R.id.measurement_feeling_soso);
        feelingSoSoView.setTag(2);
        feelingSluggishView = view.findViewById(R.id.measurement_feeling_sluggish);
        feelingSluggishView.setTag(3);
        feelingInjuredView = view.findViewById(R.id.measurement_feeling_injured);
        feelingInjuredView.setTag(4);

        typeAnytimeView.setOnClickListener(typeClickListener);
        typeRestingView.setOnClickListener(typeClickListener);
        typeBeforeSportView.setOnClickListener(typeClickListener);
        typeAfterSportView.setOnClickListener(typeClickListener);
        typeMaxView.setOnClickListener(typeClickListener);

        feelingAwesomeView.setOnClickListener(feelingClickListener);
        feelingGoodView.setOnClickListener(feelingClickListener);
        feelingSoSoView.setOnClickListener(feelingClickListener);
        feelingSluggishView.setOnClickListener(feelingClickListener);
        feelingInjuredView.setOnClickListener(feelingClickListener);

        // The note taken in onCreate (restored or the measurement's) is shown.
        if (this.note != null) {
            this.noteField.setText(note);
        }

        // Replaying the click checks the view for the stored type and sets its label; a type with
        // no case here leaves every type view unchecked. The replay also redraws the scale, using
        // whatever feeling holds at this point, before onActivityCreated sets it.
        switch (this.type) {
            case CUSTOM:
                typeClickListener.onClick(typeAnytimeView);
                break;
            case REST:
                typeClickListener.onClick(typeRestingView);
                break;
            case BEFORE_SPORT:
                typeClickListener.onClick(typeBeforeSportView);
                break;
            case AFTER_SPORT:
                typeClickListener.onClick(typeAfterSportView);
                break;
            case MAX:
                typeClickListener.onClick(typeMaxView);
                break;
        }

        // A selectedFeeling of 0, or any value other than 1 to 5, checks no feeling view.
        switch (this.selectedFeeling) {
            case 1:
                feelingClickListener.onClick(feelingAwesomeView);
                break;
            case 5:
                feelingClickListener.onClick(feelingGoodView);
                break;
            case 2:
                feelingClickListener.onClick(feelingSoSoView);
                break;
            case 3:
                feelingClickListener.onClick(feelingSluggishView);
                break;
            case 4:
                feelingClickListener.onClick(feelingInjuredView);
                break;
        }

        this.scrollView = view.findViewById(R.id.fragment_measurement_scrollview);
        this.saveButton = view.findViewById(R.id.fragment_measurement_detail_edit_save);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast throws ClassCastException if the host activity does not implement
                // Host. A null activity, for example after detach, is ignored.
                MeasurementDetailViewFragment.Host activity = (MeasurementDetailViewFragment.Host) getActivity();
                if(activity == null) {
                    return;
                }
                activity.onSaveRequested();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the activity implements Host and is not null here. If the view model is
        // null, the indicator is not set up and no listener is registered.
        MeasurementDetailViewFragment.Host activity = (MeasurementDetailViewFragment.Host) getActivity();
        SettingsViewModel viewModel = activity.getSettings();
        if(viewModel == null) {
            return;
        }

        // Unlike type and selectedFeeling, this value is read from the model on every creation and
        // never from the saved bundle.
        this.feeling = viewModel.defaultIndex.get();

        MeasurementResult.SessionType sessionType = this.type;
        SessionDataManager mgr = SessionDataManager.getInstance(getActivity());
        // The code below reads indexes 0 and 3 of the range as its lowest and highest marks.
        int[] measureRange = mgr.getScaleRange(sessionType);

        updateScaleLabels(measureRange);
        bpmValueView.setValue(this.feeling);
        // relative position of the value between the lowest and the highest scale mark
        final float fraction = (float) (Math.max(measureRange[0], Math.min(measureRange[3], this.feeling)) - measureRange[0]) / (measureRange[3] - measureRange[0]);
        // The animation waits for the first layout pass of bpmIndicator, and the listener removes
        // itself so it runs only once.
        bpmIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bpmIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bpmIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                fadeSlideIndicator(fraction);
            }
        });

        // Registers this fragment as the host's ActionListener; this step is skipped when the view
        // model is null.
        activity.registerListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_NOTE, this.note);
        outState.putInt(ARG_FEELING, this.selectedFeeling);
        // The type is stored as its integer code through MeasurementCursorMapper, which onCreate
        // turns back into a SessionType.
        outState.putInt(ARG_TYPE, MeasurementCursorMapper.typeToCode(this.type));
    }

    @Override
    public void applyChanges() {
        // Reads the field, so the views must exist. Writing to the model is skipped if the
        // activity is gone, finishing, or not a Host.
        note = noteField.getText().toString();
        Activity act = getActivity();
        if (act != null && !act.isFinishing() && act instanceof MeasurementDetailViewFragment.Host) {
            SettingsViewModel model = ((MeasurementDetailViewFragment.Host) act).getSettings();
            model.title.set(note);
            model.scaleMode.set(type);
            model.count.set(selectedFeeling);
        }
    }

    /**
     * Shared by all five type views: it clears every check mark and label, then checks and labels
     * only the clicked view, so just the selected type shows text.
     */
    View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            typeAnytimeView.setChecked(false);
            typeRestingView.setChecked(false);
            typeBeforeSportView.setChecked(false);
            typeAfterSportView.setChecked(false);
            typeMaxView.setChecked(false);

            typeAnytimeView.setText("");
            typeRestingView.setText("");
            typeBeforeSportView.setText("");
            typeAfterSportView.setText("");
            typeMaxView.setText("");

            CheckedTextView textView = (CheckedTextView) view;
            textView.setChecked(true);
            // The clicked view's tag becomes the new type, which also picks its label and scale
            // range below.
            type = (MeasurementResult.SessionType) textView.getTag();
            switch (type) {
                case CUSTOM:
                    textView.setText(R.string.detail_activity_type_custom);
                    break;
                case REST:
                    textView.setText(R.string.detail_activity_type_rest);
                    break;
                case BEFORE_SPORT:
                    textView.setText(R.string.detail_activity_type_before_sport);
                    break;
                case AFTER_SPORT:
                    textView.setText(R.string.detail_activity_type_after_sport);
                    break;
                case MAX:
                    textView.setText(R.string.detail_activity_type_max);
                    break;
            }

            // The scale is redrawn for the new type, and the indicator is slid to the position of
            // feeling within it, computed by computeFraction.
            final int[] measureRange =
                    SessionDataManager.getInstance(getActivity()).getScaleRange(type);
            updateScaleLabels(measureRange);
            float fraction = computeFraction(feeling, measureRange);
            slideIndicator(fraction);
        }
    };

    /**
     * Shared by all five feeling views: it unchecks them all, checks the clicked one and stores
     * its tag in selectedFeeling. The tag is unboxed, so each view must carry an Integer, as
     * onCreateView sets.
     */
    View.OnClickListener feelingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            feelingAwesomeView.setChecked(false);
            feelingGoodView.setChecked(false);
            feelingSoSoView.setChecked(false);
            feelingSluggishView.setChecked(false);
            feelingInjuredView.setChecked(false);

            CheckedTextView textView = (CheckedTextView) view;
            textView.setChecked(true);
            selectedFeeling = (Integer) view.getTag();
        }
    };
}

/*
 * Dialog preference that stores a time of day as a short English-locale string, 18:30 by default,
 * and shows it in the summary in the device's own time format. The dialog's TimePicker is loaded
 * through getCalendar. On a button click, onClick passes the picker's hour and minute to
 * onTimeChanged, which builds pendingValue, and onDialogClosed persists that value and tells the
 * change listener. A non-persistent preference keeps its value across instance-state save and
 * restore through SavedState.
 */
package com.dradatro.android.common.util.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePreference
extends DialogPreference
implements TimePicker.OnTimeChangedListener {
    private String pendingValue;
    private TimePicker timePicker;
    private String timeValue;

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        this.timePicker = new TimePicker(this.getContext());
        Calendar calendar = this.getCalendar();
        if (DateFormat.is24HourFormat(this.getContext())) {
            this.timePicker.setIs24HourView(true);
        }
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE, so the picker gets a
        // 24-hour value in either display mode.
        this.timePicker.setCurrentHour(calendar.get(11));
        this.timePicker.setCurrentMinute(calendar.get(12));
        return this.timePicker;
    }

    private Calendar getCalendar() {
        try {
            // A null timeValue is first filled with the default so parsing has input. A parse
            // failure falls back to 18:30.
            java.text.DateFormat formatter = TimePreference.getDefaultTimeFormat();
            if (this.timeValue == null) {
                this.timeValue = TimePreference.getDefaultTimeFormat().format(TimePreference.getDefaultTime().getTime());
            }
            Date date = formatter.parse(this.timeValue);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        }
        catch (ParseException e) {
            return TimePreference.getDefaultTime();
        }
    }

    public static java.text.DateFormat getDefaultTimeFormat() {
        // Style 3 is DateFormat.SHORT, and the fixed English locale keeps stored strings in one
        // form whatever the device locale; for example, 18:30 is stored as "6:30 PM".
        return java.text.DateFormat.getTimeInstance(3, Locale.ENGLISH);
    }

    public static java.text.DateFormat getTimeFormat(FragmentActivity fragmentActivity) {
        return DateFormat.getTimeFormat(fragmentActivity);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted string wins. If none is stored, the current or default
        // value is written back, so storage ends up holding a value.
        if (restoreValue) {
            if (this.timeValue == null) {
                this.timeValue = TimePreference.getDefaultTimeFormat().format(TimePreference.getDefaultTime().getTime());
            }
            this.timeValue = this.getPersistedString(this.timeValue);
            this.persistString(this.timeValue);
            this.setSummary(DateFormat.getTimeFormat(this.getContext()).format(this.getCalendar().getTime()));
        } else {
            boolean notify;
            // Without a restore, a first call with timeValue still null only takes the default
            // value. The value is persisted and summarized only if one was already held.
            notify = this.timeValue == null;
            this.timeValue = (String)defaultValue;
            if (!notify) {
                this.persistString(this.timeValue);
                this.setSummary(DateFormat.getTimeFormat(this.getContext()).format(this.getCalendar().getTime()));
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable myState;
        // A persistent preference is restored from storage, so only a non-persistent one needs its
        // time in the saved state.
        if (this.isPersistent()) {
            myState = super.onSaveInstanceState();
        } else {
            SavedState savedState = new SavedState(super.onSaveInstanceState());
            savedState.savedTime = this.timeValue;
            myState = savedState;
        }
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof SavedState) {
            SavedState myState = (SavedState)state;
            super.onRestoreInstanceState(myState.getSuperState());
            this.timeValue = myState.savedTime;
            // The restored time is persisted and summarized in the same way as a newly chosen one.
            this.persistString(this.timeValue);
            this.setSummary(DateFormat.getTimeFormat(this.getContext()).format(this.getCalendar().getTime()));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // Only hour and minute matter, and the date is fixed at 1 January 1970, as in
        // getDefaultTime.
        Calendar calendar = new GregorianCalendar(1970, 0, 1, hour, minute);
        this.pendingValue = TimePreference.getDefaultTimeFormat().format(calendar.getTime());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Nothing happens on cancel or when no time was captured. The listener receives a
        // GregorianCalendar only after the value is already persisted, so its return value cannot
        // veto the change. Clearing pendingValue makes a later call without a new onTimeChanged do
        // nothing, such as DialogPreference's own call on dismiss.
        if (positiveResult && this.pendingValue != null) {
            GregorianCalendar calendar = new GregorianCalendar(1970, 0, 1, this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute());
            this.timeValue = this.pendingValue;
            this.persistString(this.timeValue);
            this.setSummary(DateFormat.getTimeFormat(this.getContext()).format(this.getCalendar().getTime()));
            this.callChangeListener(calendar);
            this.pendingValue = null;
        }
    }

    public static GregorianCalendar getDefaultTime() {
        return new GregorianCalendar(1970, 0, 1, 18, 30);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Clearing focus makes the picker commit any text typed into its fields before hour and
        // minute are read.
        this.timePicker.clearFocus();
        this.onTimeChanged(this.timePicker, this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute());
        // -1 is DialogInterface.BUTTON_POSITIVE, so only the positive button saves.
        this.onDialogClosed(which == -1);
    }

    /**
     * Carries the time string through instance state for a non-persistent preference. The string
     * is written after the superclass fields and read back in the same order.
     */
    private static class SavedState
    extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR;
        String savedTime;

        static {
            CREATOR = new Parcelable.Creator<SavedState>(){

                @Override
                public final SavedState createFromParcel(Parcel source) {
                    return new SavedState(source);
                }

                @Override
                public final SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
        }

        public SavedState(Parcel source) {
            super(source);
            this.savedTime = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.savedTime);
        }
    }

}

/*
 * Integer dialog preference edited with a seek bar whose progress is an offset from min, so value
 * = min + progress. Without entries the value is shown as a number followed by an optional unit.
 * With entries, value n shows entries[n-1]. A value of 0 shows emptyValueText when that is set.
 * onSetInitialValue loads the persisted int or stores the default, onBindDialogView loads the
 * persisted int back into the bar, and onDialogClosed persists it on OK.
 */
package com.dradatro.android.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.util.ArrayList;
import java.util.List;


public class RtSeekBarDialogPreference extends SeekBarDialogPreference implements SeekBar.OnSeekBarChangeListener
{
    private SeekBar seekBar;
    private TextView descriptionView;

    private int value;
    private int max = 100;
    private int min = 0;

    private final List<String> entries = new ArrayList<String>();

    private String unit;
    private String emptyValueText;

    public RtSeekBarDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Reads the android:max attribute from the XML, defaulting to 100; attrs must not be null
        // here.
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        seekBar = (SeekBar) view.findViewById(R.id.dialog_seekbar_seekbar);
        if (!entries.isEmpty())
        {
            // With entries the max is size rather than size-1, so progress runs from 0 to size and
            // values 1 to size map to entries 0 to size-1 through get(value-1).
            seekBar.setMax(entries.size());
        }
        else
        {
            // Without entries the range is max-min steps, which is 0 to 100 by default.
            seekBar.setMax(max - min);
        }
        descriptionView = (TextView) view.findViewById(R.id.dialog_seekbar_description);
        seekBar.setOnSeekBarChangeListener(this);

        if (this.shouldPersist())
        {
            // The persisted int is the value itself, so min is subtracted below to turn it into a
            // progress position.
            value = getPersistedInt(0);
        }
        else
        {
            value = 0;
        }
        seekBar.setProgress(value - min);
        descriptionView.setText(getDisplayText());
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // The XML default is read as an int, or 0 when it is absent.
        return a.getInt(index, 0);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        super.onSetInitialValue(restorePersistedValue, defaultValue);

        if (restorePersistedValue && shouldPersist())
        {
            value = getPersistedInt(0);
        }
        else
        {
            // A default that is not an Integer becomes 0, and it is written at once so later
            // getPersistedInt calls find it.
            value = defaultValue instanceof Integer ? (Integer) defaultValue : 0;
            persistInt(value);
        }
        setSummary(getDisplayText());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Example: min 0 and progress 40 give value 40.
        this.value = min + progress;
        if (fromUser)
        {
            descriptionView.setText(getDisplayText());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        if (positiveResult && shouldPersist())
        {
            persistInt(value);
            // The change listener receives the value itself.
            callChangeListener(value);
            setSummary(getDisplayText());
        }
    }

    private String getDisplayText()
    {
        if (value == 0 && emptyValueText != null)
            return emptyValueText;

        // A null unit is left out of the text.
        String suffix = unit == null ? "" : " " + unit;
        // Example: value 3 with unit "km" and no entries gives "3 km".
        return entries.isEmpty() ? (value + suffix) : (entries.get(value - 1) + suffix);
    }
}

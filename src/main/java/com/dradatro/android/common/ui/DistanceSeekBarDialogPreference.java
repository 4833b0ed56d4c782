/*
 * Dialog preference that stores a float distance picked from a list of (distance, label) pairs,
 * using a seek bar whose positions are list indices. findSelectedIndex maps the persisted float
 * back to an index, both when the initial value is set and each time the dialog is bound. Dragging
 * the bar moves the index. On OK, the entry's distance is persisted and its label becomes the
 * summary.
 */
package com.dradatro.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.util.ArrayList;
import java.util.List;


public class DistanceSeekBarDialogPreference extends SeekBarDialogPreference implements SeekBar.OnSeekBarChangeListener
{
    private SeekBar seekBar;
    private TextView descriptionView;

    private int selectedIndex;
    /**
     * Index used when the stored distance matches no entry.
     */
    private int defaultIndex = 0;

    private final List<Pair<Float, String>> entries = new ArrayList<Pair<Float, String>>();

    public DistanceSeekBarDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        seekBar = (SeekBar) view.findViewById(R.id.dialog_seekbar_seekbar);
        // Max is size minus one, so the progress range 0 to size-1 is exactly the valid indices;
        // with 3 entries the max is 2.
        seekBar.setMax(entries.size() - 1);
        descriptionView = (TextView) view.findViewById(R.id.dialog_seekbar_description);
        seekBar.setOnSeekBarChangeListener(this);

        findSelectedIndex();
        seekBar.setProgress(selectedIndex);
        descriptionView.setText(getSelectedText());
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        super.onSetInitialValue(restorePersistedValue, defaultValue);
        findSelectedIndex();
        setSummary(getSelectedText());
    }

    private void findSelectedIndex()
    {
        selectedIndex = defaultIndex;
        // 1.0 is the distance assumed when nothing has been persisted yet.
        float selectedDistance = getPersistedFloat(1.0f);
        for (int i = 0; i < entries.size(); ++i)
        {
            // Floats are compared within 0.0001 instead of with ==, so a stored value that differs
            // only by rounding still finds its entry.
            if (Math.abs(entries.get(i).first - selectedDistance) < 0.0001f)
            {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The index follows every change, but the text is refreshed only for user drags;
        // onBindDialogView sets the text itself right after its own setProgress.
        selectedIndex = progress;
        if (fromUser)
        {
            descriptionView.setText(getSelectedText());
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

        // The empty check guards the entries.get(selectedIndex) lookup below.
        if (positiveResult && shouldPersist() && !entries.isEmpty())
        {
            persistFloat(entries.get(selectedIndex).first);
            // The change listener receives the index, not the distance.
            callChangeListener(selectedIndex);
            setSummary(getSelectedText());
        }
    }

    private String getSelectedText()
    {
        // Shows "-" when there are no entries to label.
        return entries.isEmpty() ? "-" : entries.get(selectedIndex).second;
    }
}

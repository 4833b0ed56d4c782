/*
 * Wraps an EditText created in code and added as the only child. setValue stores the int in the
 * public field and writes its decimal text into the field; typing does not update value.
 */
package com.dradatro.android.ui.components.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number entry: the value and the text field it is typed into.
 */
public class NumberPicker extends LinearLayout {
    public final EditText inputText;
    public int value;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputText = new EditText(context);
        addView(inputText);
    }

    public void setValue(int value) {
        this.value = value;
        inputText.setText(String.valueOf(value));
    }
}

package com.dradatro.android.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text view that changes it's background based on the set letter.
 */
public class LetterBox extends TextView {

    private int[] letterBoxColors;
    private boolean showOnlyOneCharacter = true;

    public LetterBox(Context context) {
        super(context);

        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(android.R.color.white));
    }

    public LetterBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(android.R.color.white));
    }

    public LetterBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(android.R.color.white));
    }

    public void setLetterBoxColors(int[] boxColors) {
        letterBoxColors = boxColors;
        // A letter box shows its text on a single line.
        setMaxLines(1);

        invalidate();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Without colours, or in the layout editor, or for empty text, the text is shown unchanged
        // and the background is left alone.
        if (isInEditMode() || letterBoxColors == null || letterBoxColors.length <= 0 || TextUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }

        // press the text to uppercase
        text = showOnlyOneCharacter ? String.valueOf(Character.toUpperCase(findFirstLetterOrDigit(text))) : String.valueOf(text).toUpperCase();

        // pick a character based on the showOnlyOneCharacter property. For this the first letter or digit is taking or the last letter or digit.
        int letterCharacter = showOnlyOneCharacter ? findFirstLetterOrDigit(text) : String.valueOf(text).toCharArray()[text.length() - 1];
        if (!showOnlyOneCharacter) {
            // Searches backwards for the last letter or digit. Index 0 is never checked, so the
            // last character is kept if none is found above it.
            for (int i = text.length() - 1; i > 0; i--) {
                if (Character.isLetterOrDigit(text.charAt(i))) {
                    letterCharacter = (int) text.charAt(i);
                    break;
                }
            }
        }

        // The character code is offset from 'A' (65) and wrapped into the colour table. Example:
        // 'C' with 5 colours gives index 2. abs keeps codes below 65, such as digits, in range.
        int index = Math.abs((letterCharacter - 65) % letterBoxColors.length);
        setBackgroundColor(letterBoxColors[index]);

        super.setText(text, type);
    }

    /**
     * Returns the first letter or digit of a string
     * @param sequence the string
     * @return the first letter or digit or the 1st char of the string if no letter or digit could be found.
     */
    private static char findFirstLetterOrDigit(CharSequence sequence) {
        for (int i = 0; i < sequence.length(); i++) {
            if (Character.isLetterOrDigit(sequence.charAt(i))) {
                return sequence.charAt(i);
            }
        }

        // Falls back to the first character. The caller has already ruled out empty text.
        return sequence.charAt(0);
    }

    /**
     * If set to true it will show only the first letter or digit. Otherwise it will show the whole text in upper case.
     * @param show If set to true it will show only one character.
     */
    public void setShowOnlyOneCharacter(boolean show) {
        // Takes effect on the next setText only. Text already shown is not reformatted.
        showOnlyOneCharacter = show;
    }
}

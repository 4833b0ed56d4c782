/*
 * A radio button that shifts its whole drawing, text included, so the button drawable sits
 * horizontally centered. setButtonDrawable records the drawable's intrinsic width, and onDraw
 * translates the canvas by half the view width minus half that width before the normal drawing.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HrFeelRadioButton extends RadioButton {
    private int buttonWidth;

    public HrFeelRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HrFeelRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HrFeelRadioButton(Context context) {
        super(context);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        if (drawable != null) {
            buttonWidth = drawable.getIntrinsicWidth();
        }
        super.setButtonDrawable(drawable);
    }

    @Override
    public void setButtonDrawable(int resid) {
        super.setButtonDrawable(resid);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buttonWidth != 0) {
            // Integer division is used: a 120 px view with a 40 px drawable shifts by 60 − 20 = 40
            // px.
            canvas.translate(getWidth() / 2 - buttonWidth / 2, 0);
        }
        super.onDraw(canvas);
    }
}

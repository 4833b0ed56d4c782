/*
 * Centers its button drawable the same way, by recording the drawable's width and translating the
 * canvas before drawing. It also refuses all user input: both touch methods and dispatchKeyEvent
 * return false without calling super, so tapping or key presses never toggle it, and its checked
 * state changes only from code such as setChecked.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioButton;

public class HrTypeRadioButton extends RadioButton {
    private int buttonWidth;

    public HrTypeRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HrTypeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HrTypeRadioButton(Context context) {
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
            canvas.translate(getWidth() / 2 - buttonWidth / 2, 0);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false without calling super means key events never reach the button and are
        // reported as unhandled.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches are reported as not handled and never reach onTouchEvent, so no press, click or
        // toggle comes from touch.
        return false;
    }
}

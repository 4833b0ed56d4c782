/*
 * A LinearLayout that hands inset handling and scrim drawing to a ScrimInsetsHelper, which each
 * constructor builds with this view as its host. fitSystemWindows returns whatever the helper's
 * fitInsets returns. draw paints the scrim after the normal content, so it sits over the children.
 * While the view is attached, the helper's insetForeground drawable gets the helper's
 * drawableCallback, and that callback is cleared again on detach.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.ScrimInsetsHelper;

public class ScrimInsetsLinearLayout extends LinearLayout {
    private ScrimInsetsHelper scrimHelper;

    private OnInsetsCallback insetsCallback;

    public interface OnInsetsCallback {
    }

    public ScrimInsetsLinearLayout(Context context) {
        super(context);
        scrimHelper = new ScrimInsetsHelper(context, null, 0, this);
    }

    public ScrimInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrimHelper = new ScrimInsetsHelper(context, attrs, 0, this);
    }

    public ScrimInsetsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrimHelper = new ScrimInsetsHelper(context, attrs, defStyle, this);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        return scrimHelper.fitInsets(insets);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first so the scrim is painted over the children rather than under them.
        super.draw(canvas);
        scrimHelper.drawScrim(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ScrimInsetsHelper helper = scrimHelper;
        // The helper may have no foreground drawable, so the callback is only wired when one
        // exists.
        if (helper.insetForeground != null) {
            helper.insetForeground.setCallback(helper.drawableCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ScrimInsetsHelper helper = scrimHelper;
        if (helper.insetForeground != null) {
            // Clearing the callback stops the drawable from asking this detached view to redraw.
            helper.insetForeground.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        this.insetsCallback = onInsetsCallback;
    }
}

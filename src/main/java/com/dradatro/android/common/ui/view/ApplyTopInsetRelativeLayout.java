/*
 * Remembers the top system-window inset it is given and sets its top padding to that inset or to
 * zero, depending on a flag that starts on. Because the inset is kept, turning the flag back on
 * restores the padding without waiting for new insets.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that pads its top by the status bar inset while applyTopInset is set, and
 * lets its content reach under the status bar otherwise.
 */
public class ApplyTopInsetRelativeLayout extends RelativeLayout {
    private boolean applyTopInset = true;
    private int topInset;

    public ApplyTopInsetRelativeLayout(Context context) {
        super(context);
    }

    public ApplyTopInsetRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplyTopInsetRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        topInset = insets.top;
        updateTopPadding();
        // Returning true consumes the insets, so child views do not receive them.
        return true;
    }

    public void setApplyTopInset(boolean applyTopInset) {
        this.applyTopInset = applyTopInset;
        updateTopPadding();
    }

    private void updateTopPadding() {
        // The other sides keep their padding; only the top is replaced, so any top padding from
        // the layout file is overwritten.
        setPadding(getPaddingLeft(), applyTopInset ? topInset : 0, getPaddingRight(), getPaddingBottom());
    }
}

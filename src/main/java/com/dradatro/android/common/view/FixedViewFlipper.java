/*
 * View flipper that tolerates an IllegalArgumentException thrown while the framework detaches it
 * from the window.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class FixedViewFlipper extends ViewFlipper {
    public FixedViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedViewFlipper(Context context) {
        super(context);
    }

    /**
     * Stops flipping instead of failing when detaching throws an IllegalArgumentException.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // Without the catch, the exception would propagate out of the hierarchy's detach pass.
            stopFlipping();
        }
    }
}

/*
 * Abstract frame-layout base for render views; the two-argument constructor passes a default style
 * of 0 to the three-argument one.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseRenderView extends FrameLayout {

    public BaseRenderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRenderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Image view whose measured size is replaced by what a RatioMeasurer computes, with the measurer
 * configured from the rivFixedDimension, rivWidthRatio, rivHeightRatio and rivAddStatusBar
 * attributes.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.RatioMeasurer;
import com.dradatro.android.heartrate.R;

public class RatioImageView extends ImageView {
    RatioMeasurer ratioHelper;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratioHelper = new RatioMeasurer(context);
        ratioHelper.readAttributes(attrs, R.styleable.RatioImageView, R.styleable.RatioImageView_rivFixedDimension, R.styleable.RatioImageView_rivWidthRatio, R.styleable.RatioImageView_rivHeightRatio, R.styleable.RatioImageView_rivAddStatusBar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Normal image measurement runs first; its result goes to the helper, whose measuredWidth
        // and measuredHeight fields then replace it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ratioHelper.measure(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(ratioHelper.measuredWidth, ratioHelper.measuredHeight);
    }

    /**
     * Ratios are written straight into the helper, and requestLayout makes the next measure pass
     * use them.
     */
    public void setRatio(float widthRatio, float heightRatio) {
        ratioHelper.widthRatio = widthRatio;
        ratioHelper.heightRatio = heightRatio;
        requestLayout();
    }
}

/*
 * Linear layout that sizes itself to a width-to-height ratio held in a RatioMeasurer read from rll
 * attributes. It can add the system status bar height to that height, then measures its children
 * within exactly that size.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.RatioMeasurer;
import com.dradatro.android.heartrate.R;

public class RatioLinearLayout extends LinearLayout {
    RatioMeasurer ratioHelper;

    public RatioLinearLayout(Context context) {
        this(context, null);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratioHelper = new RatioMeasurer(context);
        ratioHelper.readAttributes(attrs, R.styleable.RatioLinearLayout, R.styleable.RatioLinearLayout_rllFixedDimension, R.styleable.RatioLinearLayout_rllWidthRatio, R.styleable.RatioLinearLayout_rllHeightRatio, R.styleable.RatioLinearLayout_rllAddStatusBar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RatioMeasurer helper = ratioHelper;
        float scaleFactor;
        // Only the spec size is read, never its mode; the fixed side keeps that size and the other
        // side follows the ratio.
        if (helper.fixedWidth) {
            scaleFactor = ((float) MeasureSpec.getSize(widthMeasureSpec)) / helper.widthRatio;
        } else {
            scaleFactor = ((float) MeasureSpec.getSize(heightMeasureSpec)) / helper.heightRatio;
        }
        // Example: a fixed width from a 360 px spec with ratio 16:9 gives scale 22.5, width 360
        // and height 202.5, stored as 202; with a 24 px status bar the height is 226, because
        // truncation happens after the sum.
        helper.measuredWidth = (int) (helper.widthRatio * scaleFactor);
        float scaledHeight = helper.heightRatio * scaleFactor;
        int statusBarHeight = 0;
        if (helper.addStatusBar) {
            Context context = helper.context;
            // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was
            // not found, and the added height stays 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        }
        helper.measuredHeight = (int) (scaledHeight + statusBarHeight);
        // The children are laid out within exactly the computed size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(helper.measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(helper.measuredHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Overwrites the helper's ratios and requests a layout so that the next onMeasure recomputes
     * the size from them.
     */
    public void setRatio(float widthRatio, float heightRatio) {
        ratioHelper.widthRatio = widthRatio;
        ratioHelper.heightRatio = heightRatio;
        requestLayout();
    }
}

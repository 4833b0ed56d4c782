/*
 * An empty view whose measured height always equals the system status bar height. That height is
 * looked up once at construction from the platform dimen status_bar_height. onMeasure forces it as
 * an exact height, whatever the layout asked for.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {

    private final int statusBarHeight;

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the resource is missing, the height falls back to 0 and the view measures zero-high.
        this.statusBarHeight = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;

        // The view is only made visible on API 21 or later with a non-zero height; otherwise it
        // keeps the visibility the layout gave it.
        if (this.statusBarHeight > 0 && Build.VERSION.SDK_INT >= 21) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

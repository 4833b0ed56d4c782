/*
 * ViewPager whose measured height is taken from the adapter's reported height for the current
 * item, raised to the minimum height. That value only seeds animatedHeight on the first measure;
 * afterwards the height changes only through setAnimatedHeight, which lets a caller animate it.
 * The adapter must be an OnboardingPagerAdapter or the cast in onMeasure fails.
 */
package com.dradatro.android.onboarding.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import app.core.OnboardingPagerAdapter;

/*
 * ViewPager which can adapt its height to the content of the current page.
 */
public class DynamicHeightViewPager extends ViewPager {
    
    /**
     * Zero means not yet set: the first onMeasure fills it from the current page, and later
     * measures keep whatever setAnimatedHeight last stored.
     */
    private int animatedHeight = 0;
    
    public DynamicHeightViewPager(Context context) {
        super(context);
    }
    
    public DynamicHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int height = 0;
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children get an unspecified height so each can take its natural size; the pager's
            // own height still comes from the adapter, not from these measurements.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        OnboardingPagerAdapter adapter = (OnboardingPagerAdapter) getAdapter();
        height = adapter.getPageHeight(getCurrentItem());
        height = Math.max(height, getMinimumHeight());
    
        if (animatedHeight == 0) {
            animatedHeight = height;
        }
        
        setMeasuredDimension(getMeasuredWidth(), animatedHeight);
    }
    
    public void setAnimatedHeight(int height) {
        this.animatedHeight = height;
        // Requests a new layout so onMeasure runs again and applies the new height.
        requestLayout();
    }
}

/*
 * A ViewPager whose page changes and swipes can be switched off. With pagingDisabled set, both
 * setCurrentItem overloads ignore the call and both touch hooks return false, so the pager neither
 * intercepts nor handles swipes. Otherwise touch goes to ViewPager as usual, and an
 * IllegalArgumentException thrown there is reported as an unhandled event. Separate flags choose
 * whether child press state is delayed and whether the pager's check for scrollable children is
 * bypassed.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DradatroViewPager extends ViewPager {

    /**
     * Read on each call rather than cached, so setting it takes effect on the very next touch or
     * setCurrentItem.
     */
    public boolean pagingDisabled = false;
    public boolean delayChildPressedState = true;
    /**
     * Set through setDisableChildScroll and read only by canScroll.
     */
    private boolean disableChildScroll = false;

    public DradatroViewPager(Context context) {
        this(context, null);
    }

    public DradatroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (!pagingDisabled) {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (!pagingDisabled) {
            super.setCurrentItem(item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingDisabled) {
            return false;
        } else {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingDisabled) {
            return false;
        } else {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return this.delayChildPressedState;
    }

    public void setShouldDelayChildPressedState(boolean shouldDelayChildPressedState) {
        this.delayChildPressedState = shouldDelayChildPressedState;
    }

    /**
     * When disableChildScroll is set, this reports that no child can scroll, so ViewPager does not
     * hand a horizontal drag to a scrollable child and pages itself.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (disableChildScroll)
            return false;
        else
            return super.canScroll(v, checkV, dx, x, y);
    }

    public void setDisableChildScroll(boolean disableChildScroll) {
        this.disableChildScroll = disableChildScroll;
    }
}

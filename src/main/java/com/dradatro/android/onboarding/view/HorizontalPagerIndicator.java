/*
 * Draws one dot per page in a row and enlarges and tints the dot of the current page, shifting
 * size and colour toward the next dot as the pager scrolls. A ViewPager attached with setViewPager
 * supplies the page count and current item and reports scrolling through onPageScrolled, which
 * updates selectedPage and pageOffset and schedules a redraw. The active colour is activeColor
 * when non-zero, otherwise the entry of the per-page colors array, otherwise defaultColor.
 * Touching or dragging across the row moves the pager to the dot at or left of the finger.
 */
package com.dradatro.android.onboarding.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.R;

/**
 * Pager indicator drawing one dot per page, enlarging and tinting the selected one.
 */
public class HorizontalPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    
    private ViewPager viewPager;
    private Paint paint;
    private int height = 0;
    private int itemCount = 0;
    /**
     * Stays -1 until a pager is attached, so before that no dot is enlarged.
     */
    private int selectedPage = -1;
    /**
     * Fraction from 0 to 1 scrolled from selectedPage toward the following page.
     */
    private float pageOffset = 0;
    private boolean dragging = false;
    private boolean tapToSelect = true;
    /**
     * Per-page active colours, used only while activeColor is 0; pages past the end of the array
     * use defaultColor.
     */
    private int[] colors = {};
    
    private int defaultColor;
    /**
     * Zero means unset and switches onDraw to the colors array, so fully transparent black cannot
     * be used as the active colour.
     */
    private int activeColor = 0;
    private float smallCircleDiameter;
    private float bigCircleDiameter;
    private float circleSpacing;
    
    
    public HorizontalPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public HorizontalPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setWillNotDraw(false);
        
        Resources res = getResources();
        // Without attributes the diameters, spacing and defaultColor stay 0, so the dots draw with
        // zero size.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalPagerIndicator, defStyle, 0);
            smallCircleDiameter = ta.getDimension(R.styleable.HorizontalPagerIndicator_hpiCircleDiameterSmall, res.getDimensionPixelSize(R.dimen.horizontal_pager_indicator_small_circle_diameter));
            bigCircleDiameter = ta.getDimension(R.styleable.HorizontalPagerIndicator_hpiCircleDiameterBig, res.getDimensionPixelSize(R.dimen.horizontal_pager_indicator_big_circle_diameter));
            circleSpacing = ta.getDimension(R.styleable.HorizontalPagerIndicator_hpiCircleSpacing, res.getDimensionPixelSize(R.dimen.horizontal_pager_indicator_circle_spacing));
            defaultColor = ta.getColor(R.styleable.HorizontalPagerIndicator_hpiColorInactive, res.getColor(R.color.horizontal_pager_indicator_default_color));
            activeColor = ta.getColor(R.styleable.HorizontalPagerIndicator_hpiColorActive, activeColor);
            ta.recycle();
        }
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.horizontal_pager_indicator_default_color));
    }
    
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The pager must already have its adapter; the count is read once here, and later changes
        // need setItemCount.
        itemCount = viewPager.getAdapter().getCount();
        selectedPage = viewPager.getCurrentItem();
        
        viewPager.addOnPageChangeListener(this);
        
        requestLayout();
    }
    
    public void setItemCount(int count) {
        itemCount = count;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Kept for centring the dots vertically in onDraw.
        height = h;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the padding plus the larger of the two diameters, even when an exact
        // smaller height is given.
        int minHeight = getPaddingBottom() + getPaddingTop() + (int) Math.max(smallCircleDiameter, bigCircleDiameter);
    
        int height = minHeight;
    
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            int givenHeight = MeasureSpec.getSize(heightMeasureSpec);
            height = Math.max(givenHeight, minHeight);
        }
        
        // Dot centres sit at circleSpacing times 1..itemCount, leaving one spacing at each end;
        // with 4 pages and 20px spacing the width is 100 and the centres are 20, 40, 60 and 80.
        // The width spec and horizontal padding are not used.
        setMeasuredDimension((int) (circleSpacing * (itemCount + 1)), height);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (itemCount == 0) {
            return;
        }
        
        for (int i = 0; i < itemCount; i++) {
            float diameter = smallCircleDiameter;
            if (i == selectedPage) {
                // Shrinks from big to small as the scroll advances; with small 8, big 12 and
                // offset 0.25 the diameter is 8 + 0.75 × 4 = 11.
                diameter = smallCircleDiameter + (((1f - pageOffset) * (bigCircleDiameter - smallCircleDiameter)));
                if (activeColor == 0) {
                    // Bounds check against colors so pages without a colour entry fall back to
                    // defaultColor.
                    paint.setColor((selectedPage < colors.length) ? blendColors(colors[selectedPage], defaultColor, 1f - pageOffset) : defaultColor);
                } else {
                    paint.setColor(blendColors(activeColor, defaultColor, 1f - pageOffset));
                }
            } else if (i == selectedPage + 1) {
                // The next dot grows by the same amount the selected one shrinks; with the same
                // numbers it is 8 + 0.25 × 4 = 9.
                diameter = smallCircleDiameter + ((pageOffset * (bigCircleDiameter - smallCircleDiameter)));
                if (activeColor == 0) {
                    paint.setColor((selectedPage + 1 < colors.length) ? blendColors(colors[selectedPage + 1], defaultColor, pageOffset) : defaultColor);
                } else {
                    paint.setColor(blendColors(activeColor, defaultColor, pageOffset));
                }
            } else {
                paint.setColor(defaultColor);
            }
            
            // Integer division centres on the whole-pixel half of the laid-out height.
            canvas.drawCircle(circleSpacing * (i + 1), height / 2, diameter / 2f, paint);
        }
    }
    
    /**
     * Public so a caller can drive the indicator without a pager; it also backs onPageScrolled.
     */
    public void setPageScrolled(int position, float positionOffset) {
        selectedPage = position;
        pageOffset = positionOffset;

        ViewCompat.postInvalidateOnAnimation(this);
    }
    
    public void setSelectedPage(int position) {
        selectedPage = position;
        // Resetting the offset shows the selected dot at full size with no blend toward the next
        // page.
        pageOffset = 0;
    
        ViewCompat.postInvalidateOnAnimation(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        float x = event.getX();
        int position = 0;

        // Picks the largest index whose centre is at or left of x, so with 20px spacing a touch at
        // x = 45 selects index 1, and anything left of the first centre selects 0.
        for (int i = 0; i < itemCount; i++) {
            if (x >= circleSpacing * (i + 1)) {
                position = i;
            }
        }
        
        // Down and move events both switch pages, so dragging along the row scrubs through them;
        // setViewPager must have been called before touches arrive.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (tapToSelect) {
                dragging = true;
                viewPager.setCurrentItem(position, true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
    
        // Returning true while dragging keeps move and up events coming to this view; after up or
        // cancel it returns false.
        return dragging;
    }
    
    public void setColors(int[] colors) {
        // Stores the caller's array as is, so later changes to its entries show on the next
        // redraw.
        this.colors = colors;
        invalidate();
    }
    
    public void setColor(int color) {
        activeColor = color;
        invalidate();
    }
    
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }
    
    /**
     * Linear per-channel blend where ratio 1 gives color1 and 0 gives color2; red 200 against 100
     * at ratio 0.25 gives 200 × 0.25 + 100 × 0.75 = 125, truncated by the int cast.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the left page and the fraction scrolled past it, matching selectedPage
        // and pageOffset.
        setPageScrolled(position, positionOffset);
    }
    
    @Override
    public void onPageSelected(int position) {
        //ignore
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

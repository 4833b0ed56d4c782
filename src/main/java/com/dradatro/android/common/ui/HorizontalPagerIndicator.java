/*
 * Custom view that draws one circle per page in a row and follows a ViewPager through its scroll
 * callbacks. Circle i is centered at circleSpacing*(i+1) horizontally and at half the view height
 * vertically. The current page's circle and the next one trade size and colour in proportion to
 * the scroll offset, so the highlight slides during a swipe. Touching or dragging over the view
 * selects the circle under the finger and scrolls the pager there. The highlight colour is
 * activeColor when it is non-zero, otherwise the page's entry in pageColors, otherwise
 * defaultColor.
 */
package com.dradatro.android.common.ui;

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
import com.dradatro.android.heartrate.R;


public class HorizontalPagerIndicator extends View implements ViewPager.OnPageChangeListener
{
    //paint
    private Paint paint;
    //height of the view
    private int viewHeight = 0;
    //number of items in the viewpager
    private int itemCount = 0;
    //index of selected page
    private int currentPage = -1;
    //offset of current page
    private float pageOffset = 0.0f;
    /**
     * Diameter of unselected circles; bigDiameter is the size of a fully selected circle.
     */
    private float smallDiameter;
    private float bigDiameter;
    /**
     * Distance between circle centers, which also leaves the same gap before the first circle.
     */
    private float circleSpacing;
    /**
     * Set from DOWN or MOVE until UP or CANCEL; returning it from onTouchEvent keeps the rest of
     * the gesture on this view.
     */
    private boolean touchHandled = false;
    private boolean tapToSelect = true;
    //viewpager to sync with
    private ViewPager viewPager;
    //per-page colors
    private int[] pageColors = new int[]{};
    private int defaultColor;
    /**
     * A value of 0 means no single active colour, so per-page colours are used instead.
     */
    private int activeColor = 0;

    public HorizontalPagerIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HorizontalPagerIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Views may skip drawing by default; this makes sure onDraw runs.
        setWillNotDraw(false);

        final Resources res = getResources();

        //retrieving styled attributes
        if (attrs != null)
        {
            // Without attrs this block is skipped, and the diameters, spacing and inactive colour
            // stay 0.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalPagerIndicator, defStyle, 0);

            smallDiameter = a.getDimension(R.styleable.HorizontalPagerIndicator_hpiCircleDiameterSmall, res.getDimensionPixelSize(R.dimen.horizontal_pager_indicator_small_circle_diameter));
            bigDiameter = a.getDimension(R.styleable.HorizontalPagerIndicator_hpiCircleDiameterBig, res.getDimensionPixelSize(R.dimen.horizontal_pager_indicator_big_circle_diameter));
            circleSpacing = a.getDimension(R.styleable.HorizontalPagerIndicator_hpiCircleSpacing, res.getDimensionPixelSize(R.dimen.horizontal_pager_indicator_circle_spacing));
            defaultColor = a.getColor(R.styleable.HorizontalPagerIndicator_hpiColorInactive, res.getColor(R.color.horizontal_pager_indicator_default_color));
            activeColor = a.getColor(R.styleable.HorizontalPagerIndicator_hpiColorActive, activeColor);
            a.recycle();
        }

        //initiating the paint with our default color
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.primary_light));
    }

    public void setViewPager(ViewPager pager)
    {
        viewPager = pager;
        // Requires the pager to have an adapter. The count is read once here, so later adapter
        // changes only show up through setItemCount.
        itemCount = pager.getAdapter().getCount();
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(this);
        // Width depends on itemCount, so the view must be measured again.
        requestLayout();
    }

    public void setItemCount(int number_of_items)
    {
        // Also lets the indicator run without a pager; the width follows the new count at the next
        // measure pass.
        itemCount = number_of_items;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Saved for the vertical center used in onDraw.
        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The desired height is the padding plus the larger diameter; an EXACTLY spec can make the
        // view taller than that but never shorter.
        int desiredHeight = getPaddingBottom() + getPaddingTop() + (int) Math.max(smallDiameter, bigDiameter);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? Math.max(MeasureSpec.getSize(heightMeasureSpec), desiredHeight)
                : desiredHeight;
        // Example: 3 items with spacing 20 give width 80, with centers at 20, 40 and 60 and a 20
        // gap at each end; widthMeasureSpec is not consulted.
        int width = (int) (circleSpacing * (itemCount + 1));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (itemCount == 0)
        {
            return;
        }

        for (int i = 0; i < itemCount; i++)
        {
            float circleDiameter;
            if (i == currentPage)
            {
                //current page
                circleDiameter = smallDiameter + (bigDiameter - smallDiameter) * (1 - pageOffset);
                if (activeColor == 0)
                {
                    // Pages beyond the end of pageColors fall back to defaultColor.
                    paint.setColor(currentPage < pageColors.length
                            ? blendColors(pageColors[currentPage], defaultColor, 1.0f - pageOffset)
                            : defaultColor);
                }
                else
                {
                    paint.setColor(blendColors(activeColor, defaultColor, 1.0f - pageOffset));
                }
            }
            else if (i == currentPage + 1)
            {
                //next page
                circleDiameter = smallDiameter + (bigDiameter - smallDiameter) * (pageOffset);
                if (activeColor == 0)
                {
                    paint.setColor(currentPage + 1 < pageColors.length
                            ? blendColors(pageColors[currentPage + 1], defaultColor, pageOffset)
                            : defaultColor);
                }
                else
                {
                    paint.setColor(blendColors(activeColor, defaultColor, pageOffset));
                }
            }
            else
            {
                //other pages
                circleDiameter = smallDiameter;
                paint.setColor(defaultColor);
            }
            //draw the circle
            canvas.drawCircle(circleSpacing * (i + 1), viewHeight / 2, circleDiameter / 2, paint);
        }
    }

    public void setPageScrolled(int page, float offset)
    {
        this.currentPage = page;
        this.pageOffset = offset;
        // Redraws on the next animation frame rather than immediately, so many scroll callbacks in
        // one frame cause a single draw.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setSelectedPage(final int page)
    {
        this.currentPage = page;
        // A zero offset draws the selected circle at full size with no share going to the next
        // one.
        this.pageOffset = 0;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        float touchX = motionEvent.getX();
        // The loop keeps the last circle whose center is at or left of the touch, so with spacing
        // 20, x=45 selects index 1, and anything left of the first center selects 0.
        int newSelectedItem = 0;
        for (int i = 0; i < itemCount; i++)
        {
            if (touchX >= circleSpacing * (i + 1))
            {
                newSelectedItem = i;
            }
        }

        // Handling MOVE as well as DOWN lets a drag across the row scrub through pages.
        if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE)
                && tapToSelect)
        {
            touchHandled = true;
            // the indicator can be used without a pager (see setItemCount)
            if (viewPager != null)
            {
                viewPager.setCurrentItem(newSelectedItem, true);
            }
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
        {
            touchHandled = false;
        }
        return touchHandled;
    }

    public void setColors(final int[] pageColors)
    {
        this.pageColors = pageColors;
        invalidate();
    }

    public void setColor(final int color)
    {
        this.activeColor = color;
        invalidate();
    }

    public void setDefaultColor(final int color)
    {
        this.defaultColor = color;
        invalidate();
    }

    private static int blendColors(int color1, int color2, float ratio)
    {
        // Linear blend per channel: ratio 1 gives color1 and ratio 0 gives color2; red channels of
        // 200 and 100 at 0.5 give 150, truncated by the int cast.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // ViewPager reports the leftmost visible page and the fraction scrolled toward the next
        // one, which is exactly the page and page+1 pair that onDraw blends.
        setPageScrolled(position, positionOffset);
    }

    /**
     * Selection is already covered by the scroll callbacks, so nothing is needed here.
     */
    @Override
    public void onPageSelected(int position)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}

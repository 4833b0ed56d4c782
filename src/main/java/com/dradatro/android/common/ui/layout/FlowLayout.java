/*
 * Lays children out left to right and wraps them onto new rows when the next child would pass the
 * right padding edge. onMeasure does all the placement work and stores each child's position in
 * its LayoutParams, and onLayout only applies those stored positions. So onLayout depends on a
 * preceding measure pass. Spacing can be set per child, and a child can force a line break after
 * itself. drawChild overlays markers for both settings.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import com.dradatro.android.heartrate.R;


public class FlowLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        /**
         * The default of -1 means "use the layout's spacing". Only a value above 0 overrides it.
         */
        public int horizontalSpacing;
        /**
         * When true, the child that comes after this one starts a new row.
         */
        public boolean breakLine;
        
        /**
         * Filled in by onMeasure and read by onLayout, in this view's own coordinates.
         */
        int positionX;
        int positionY;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);

            try {
                horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
                breakLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_breakLine, false);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

    }


    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over, so spacing and line-break settings start at their
        // defaults.
        return new LayoutParams(p.width, p.height);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        try {
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
        } finally {
            a.recycle();
        }

        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setColor(0xFFFF0000);
        debugPaint.setStrokeWidth(2); 
    }

    private int horizontalSpacing;
    private int verticalSpacing;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the right padding is subtracted, because posX already starts at the left padding.
        int maxWidth  = MeasureSpec.getSize(widthMeasureSpec)  - getPaddingRight();

        // Only with a bounded width do rows wrap.
        boolean wrapContent = MeasureSpec.getMode(widthMeasureSpec)  != MeasureSpec.UNSPECIFIED;

        int posX = getPaddingLeft();
        int posY = getPaddingTop();
        int rowHeight = 0;
        int width = 0;
        int height = 0;

        boolean breakLine = false;
        int spacing = 0;

        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            spacing = horizontalSpacing;
            if (lp.horizontalSpacing > 0) {
                spacing = lp.horizontalSpacing;
            }
            // Wraps when the previous child asked for a break or when this child would overflow.
            // Example: no padding, maxWidth 300, spacing 10, and three children 120 px wide are
            // placed at 0 and 130; the third would end at 380, so it starts a new row and the row
            // width is recorded as 260-10 = 250.
            if (wrapContent && (breakLine || posX + child.getMeasuredWidth() > maxWidth)) {
                posY += rowHeight + verticalSpacing;
                rowHeight = 0;
                // The trailing spacing after the row's last child is removed from the measured row
                // width.
                width = Math.max(width, posX - spacing);
                posX = getPaddingLeft();
            }

            // Every child gets a position, including GONE ones, but only visible children advance
            // the cursor and grow the row height.
            lp.positionX = posX;
            lp.positionY = posY;

            if (child.getVisibility() != View.GONE) {
                posX += child.getMeasuredWidth() + spacing;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }

            breakLine = lp.breakLine;
        }
        height = posY + rowHeight;

        // The final row's width is compared with the widest earlier row, and then the right
        // padding is added. resolveSize then reconciles the result with the parent's constraints.
        width = Math.max(width, posX - spacing) + getPaddingRight();
        height += getPaddingBottom();

        setMeasuredDimension(
                resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // The l, t, r, b arguments are not used. Each child is placed at the offset stored by
            // onMeasure at its measured size.
            child.layout(
                    lp.positionX,
                    lp.positionY,
                    lp.positionX + child.getMeasuredWidth(),
                    lp.positionY + child.getMeasuredHeight());
        }
    }
    
    private Paint debugPaint;
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        
        // debug markers for custom spacing and line breaks
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // The custom spacing shows as a bracket: short ticks at the child's right edge and at the
        // end of the spacing, joined by a line at mid-height.
        if (lp.horizontalSpacing > 0) {
            float childCenter = child.getRight();
            float childBottom = child.getTop() + child.getHeight()/2.0f;
            canvas.drawLine(childCenter, childBottom-4, childCenter, childBottom+4, debugPaint);
            canvas.drawLine(childCenter, childBottom, childCenter+lp.horizontalSpacing, childBottom, debugPaint);
            canvas.drawLine(childCenter+lp.horizontalSpacing, childBottom-4, childCenter+lp.horizontalSpacing, childBottom+4, debugPaint);
        }
        // A line break shows as a small L-shaped mark starting at the child's right edge.
        if (lp.breakLine) {
            float childCenter = child.getRight();
            float childTop = child.getTop() + child.getHeight()/2.0f;
            canvas.drawLine(childCenter, childTop, childCenter, childTop+6, debugPaint);
            canvas.drawLine(childCenter, childTop+6, childCenter+6, childTop+6, debugPaint);
        }
        
        return result;
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // A false result here makes the framework convert the params through generateLayoutParams,
        // so the casts to LayoutParams elsewhere hold.
        return p instanceof LayoutParams;
    }
}

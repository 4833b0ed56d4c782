/*
 * A LinearLayout that paints a filled triangle pointing up at its top center, sized from its top
 * padding and drawn beneath its children. init builds the triangle once, with its apex at (0, 0)
 * and its base arrowHeight below, twice as wide as it is tall. onDraw moves the canvas to the
 * horizontal center and fills a copy of that path.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IndicatorLinearLayout extends LinearLayout {
    private Path arrowPathCopy;
    private Paint arrowPaint;
    private Paint fillPaint;
    private Path arrowPath;
    int arrowHeight = 10;
    int arrowWidth = 10;

    public IndicatorLinearLayout(Context context) {
        super(context);
        init();
    }

    public IndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        arrowPathCopy = new Path();

        // The padding is read once at construction, so later padding changes don't resize the
        // arrow; a top padding of 12 px gives a triangle 12 px tall and 24 px wide.
        arrowHeight = this.getPaddingTop();
        arrowWidth = arrowHeight * 2;


        arrowPath = new Path();
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(arrowWidth / 2, arrowHeight);
        arrowPath.lineTo(-arrowWidth / 2, arrowHeight);


        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.parseColor("#f8f9fa"));
        arrowPaint.setAntiAlias(true);

        // ViewGroups skip onDraw by default; this enables it so the arrow gets painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();

        // save and restore keep the centering translation from affecting the layout's own drawing
        // and its children.
        canvas.save();
        canvas.translate(width / 2, 0);
        arrowPathCopy.set(arrowPath);

        canvas.drawPath(arrowPathCopy, arrowPaint);

        canvas.restore();
        super.onDraw(canvas);
    }
}

/*
 * Draws a horizontal progress bar as a round-capped line: a filled part in the primary color from
 * the left end up to a point set by scale, and a faint track for the rest. onSizeChanged makes the
 * stroke as thick as the view is tall and centers it vertically. setScale stores the fraction and
 * schedules a redraw on the next animation frame.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cardiio.cardiio.iphone.R;

public class MeasurementScaleView extends View {
    private Paint scalePaint;
    private Paint trackPaint;

    private float lineWidth;
    private float centerY;
    private float viewWidth;

    /**
     * Fraction of the bar that is filled: 0 draws only the left cap and 1 the full length; it
     * starts at 0, or at 3/4 in the layout editor preview.
     */
    private float scale;

    public MeasurementScaleView(Context context) {
        this(context, null);
    }

    public MeasurementScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasurementScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setColor(getResources().getColor(R.color.primary));
        scalePaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        // Black at alpha 0x10, roughly 6% opacity.
        trackPaint.setColor(0x10000000);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        if (isInEditMode()) {
            scale = 3f / 4f;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerY = h / 2f;
        this.viewWidth = w;
        // The stroke is as thick as the view is tall, and round caps add half of that at each end,
        // so the endpoints are inset by lineWidth / 2 to stay inside the view.
        this.lineWidth = h;
        scalePaint.setStrokeWidth(lineWidth);
        trackPaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Maps scale onto the span between the two inset cap centers; a width of 300, height of 20
        // and scale of 0.5 give 10 + 280 × 0.5 = 150.
        float scaleProgressX = lineWidth / 2f + (viewWidth - lineWidth) * scale;
        // At a scale of 1 or more the filled line covers the whole span, so the track is skipped.
        if (scale < 1) {
            canvas.drawLine(
                    scaleProgressX,
                    centerY,
                    viewWidth - lineWidth / 2f,
                    centerY,
                    trackPaint);
        }
        // Drawn after the track, so the filled part's round cap overlaps it.
        canvas.drawLine(
                lineWidth / 2f,
                centerY,
                scaleProgressX,
                centerY,
                scalePaint
        );
    }

    public void setScale(float scale) {
        this.scale = scale;
        postInvalidateOnAnimation();
    }
}

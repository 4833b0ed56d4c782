/*
 * Draws one vertical line, optionally dashed, at a horizontal position set by a progress fraction;
 * nothing is drawn while progress is negative, which is its starting value. Colour, stroke width
 * and dash length come from XML attributes with defaults, and the paint is configured once in the
 * constructor. onSizeChanged caches the size that onDraw reads, and setProgress redraws only when
 * the value actually changes.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import com.dradatro.android.heartrate.R;


public class ProgressIndicatorView extends View {

    /**
     * The value -1 means no position yet; onDraw skips drawing for any progress that gives a
     * negative position.
     */
    private float progress = -1.0f;
    private int width = 0;
    private int height = 0;
    private final int offset;
    private final Paint paint;
    private final Path path;
    private float strokeWidth;
    private int color;
    private int dashLength;

    public ProgressIndicatorView(Context context) {
        this(context, null);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.offset = 0;
        this.strokeWidth = 4.0f;
        this.color = 0xff000000;
        this.dashLength = 0;
        this.paint = new Paint();

        // The 4 dp default is scaled to pixels before it serves as the attribute fallback, and the
        // attribute value is then truncated to whole pixels.
        this.strokeWidth *= getContext().getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicatorView);

        this.color = a.getColor(R.styleable.ProgressIndicatorView_progressIndicatorColor, this.color);
        this.strokeWidth = (int)a.getDimension(R.styleable.ProgressIndicatorView_progressIndicatorSize, this.strokeWidth);
        this.dashLength = (int)a.getDimension(R.styleable.ProgressIndicatorView_progressIndicatorDashLength, this.dashLength);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setColor(this.color);

        path = new Path();

        setDashed();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // (width - stroke) / 100 · progress · 100 reduces to (width - stroke) · progress, so 0 to
        // 1 spans the track; width 300, stroke 8 and progress 0.5 give 146, and the line is
        // centred at 150.
        int position = (int)(((width - this.strokeWidth) / 100.0f * this.progress) * 100.0f);
        if (position >= 0) {
            path.reset();
            // Shifting by half the stroke keeps the whole line inside the view at both progress 0
            // and progress 1.
            path.moveTo(position + (this.strokeWidth / 2.0f), 0.0f);
            path.lineTo(position + this.strokeWidth / 2.0f, this.height);
            canvas.drawPath(path, paint);
        }
    }

    public float getProgress() {
        return this.progress;
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.paint.setColor(indicatorColor);
    }

    /**
     * Sets an equal on/off dash pattern of dashLength pixels; at 0 or less the paint is left
     * unchanged and the line stays solid.
     */
    public void setDashed() {
        if (this.dashLength > 0) {
            this.paint.setPathEffect(new DashPathEffect(new float[] {this.dashLength, this.dashLength}, 0.0f));
        }
    }
}

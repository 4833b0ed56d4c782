/*
 * Draws a scrolling live trace from caller-filled values and timestamps arrays, with index 0 as
 * the newest sample at the right edge and a white dot at its head. Once redrawRunnable is posted,
 * it invalidates the view and reposts itself every 15 ms while running is true, and each onDraw
 * rebuilds graphPath from the arrays. The vertical scale follows the data: about once a second the
 * extremes of the recent samples are resampled, and every frame the display range eases toward
 * them. updatePath must have run from layout before drawing, since it sets the padding and height
 * that onDraw maps values into.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cardiio.cardiio.iphone.R;

public class BeatGraphView extends View {

    private int viewWidth;
    private int viewHeight;
    /**
     * Filled newest first, and a zero value ends the drawn trace. onDraw indexes values up to
     * timestamps.length - 1, so values must be at least as long as timestamps.
     */
    public float[] values;
    public float[] timestamps;

    private Paint linePaint;
    private Paint dotPaint;

    /**
     * Time span across the full width, in the same unit as timestamps.
     */
    private float timeWindow;
    private float density;
    public boolean running;

    private float dotX;
    private float dotY;
    private float dotRadius;

    private Path graphPath;

    private float bottomBound;
    private float verticalPadding;
    private int graphHeight;

    /**
     * displayMin and displayMax scale the drawing, observedMin and observedMax are the sampled
     * extremes they ease toward, and lastRangeUpdate limits resampling to once per second.
     */
    private float displayMin;
    private float displayMax;
    private float observedMin;
    private float observedMax;
    private long lastRangeUpdate;

    public Runnable redrawRunnable = new Runnable() {
        @Override
        public final void run() {
            BeatGraphView.this.invalidate();
            if (BeatGraphView.this.running) {
                // postOnAnimationDelayed exists only from API 16, so older devices fall back to
                // postDelayed.
                if (Build.VERSION.SDK_INT < 16) {
                    BeatGraphView.this.postDelayed(this, 15);
                } else {
                    BeatGraphView.this.postOnAnimationDelayed(this, 15);
                }
            }
        }
    };

    public BeatGraphView(Context context) {
        this(context, null);
    }

    public BeatGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeatGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private Path path;
    private float baselineOffset;

    public final void init() {

        // The layout editor skips resource and paint setup, and onDraw returns early there too, so
        // the unset paints are never used.
        if (isInEditMode()) {
            return;
        }

        this.density = getResources().getDisplayMetrics().density;
        this.linePaint = new Paint();
        this.linePaint.setColor(getResources().getColor(R.color.beat_signal));
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(2.0f * density);
        this.linePaint.setAntiAlias(true);
        // A fixed 90 px corner radius makes the sampled polyline read as a smooth curve.
        this.linePaint.setPathEffect(new CornerPathEffect(6.0f * 15));

        this.dotPaint = new Paint();
        this.dotPaint.setColor(-1);
        this.dotPaint.setAntiAlias(true);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotRadius = 2.0f * density;

        reset();

        // Use a fading edge at the left side of the graph

        if (Build.VERSION.SDK_INT <= 10) {
            setHorizontalFadingEdgeEnabled(false);
        }
        else {
            setHorizontalFadingEdgeEnabled(true);
        }

        // The fade length is 36 dp in pixels. Because the left strength is fixed at 1 and the
        // right at 0, only the left, oldest end of the trace fades.
        int fadingEdgeLength = (int) (36f * getResources().getDisplayMetrics().density);
        setFadingEdgeLength(fadingEdgeLength);
        this.timeWindow = 3.0f;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 0f;
    }

    /**
     * Starts with a wide ±5000 range, which the per-frame easing narrows toward the real data.
     * Zeroing existing samples makes the trace stop at once until new values arrive.
     */
    private void reset() {
        graphPath = new Path();
        displayMax = 5000;
        displayMin = -5000;
        if (this.values != null) {
            for (int i = 0; i < values.length; i++) {
                this.values[i] = 0;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (this.viewWidth != w || this.viewHeight != h) {
            int hPadding = getPaddingRight();
            this.viewWidth = w - hPadding;
            updatePath();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.viewWidth = (right - left) - getPaddingRight();
        this.viewHeight = bottom - top;
        updatePath();
    }

    /**
     * Besides building the static beat shape in path, this sets the values that onDraw's mapping
     * relies on. For example, at height 200 px and density 2 it gives a padding of 10, a
     * graphHeight of 180 and a bottomBound of 190.
     */
    private void updatePath() {
        // Create path
        verticalPadding = 5f * density;
        graphHeight = (int) (viewHeight - 2 * verticalPadding);
        bottomBound = this.viewHeight - verticalPadding;

        if (path == null) {
            this.path = new Path();
        }
        this.path.reset();
        baselineOffset = 5f * density;
        float baseline = viewHeight / 2 + baselineOffset;
        float x = 0;
        int centerIndex = (int) (viewWidth / 2 - 15 * density);
        this.path.moveTo(x, baseline);
        this.path.lineTo(centerIndex, baseline);

        addPeak(centerIndex, baseline);

        this.path.lineTo(viewWidth, baseline);

    }

    /**
     * Appends the beat shape in units of step = 5 dp, measured from the start point with negative
     * y above the baseline. It passes through (+1, -0.5), (+2, 0), (+2.5, -4), (+3, +2) and (+4,
     * -1), and ends back on the baseline at (+5, 0).
     */
    private void addPeak(float beatIndex, float baseline) {
        float step = 5.0f * density;
        float x = beatIndex + step;
        float y = baseline - step / 2.0f;

        this.path.lineTo(x, y);
        x += step;
        y += step / 2.0f;
        this.path.lineTo(x, y);
        x += step / 2.0f;
        y += -(4.0f * step);
        this.path.lineTo(x, y);
        x += step / 2.0f;
        y += 6.0f * step;
        this.path.lineTo(x, y);
        x += 1.0f * step;
        y += -(3.0f * step);
        this.path.lineTo(x, y);
        this.path.lineTo(x + 1.0f * step, y + 1.0f * step);
    }

    private float y1;
    private float y2;
    private float startY;
    private float endY;

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        if (this.running && values != null) {
            float timestamp1 = this.timestamps[0];

            this.graphPath.reset();

            float first = this.values[0];
            // A zero newest value leaves the scale unchanged.
            if (first != 0) {

                // The scan runs from the newest sample backward until one is more than 3 units
                // older than timestamps[0], and that last sample is still counted.
                if (System.currentTimeMillis() - this.lastRangeUpdate > 1000) {
                    float windowMax = this.timestamps[0];
                    this.observedMin = this.observedMax = this.values[0];
                    for (int i = 1; i < this.timestamps.length; i++) {
                        if (this.values[i] < this.observedMin) {
                            this.observedMin = this.values[i];
                        }

                        if (this.values[i] > this.observedMax) {
                            this.observedMax = this.values[i];
                        }

                        if (windowMax - this.timestamps[i] > 3.0f) {
                            break;
                        }
                    }

                    this.lastRangeUpdate = System.currentTimeMillis();
                }

                // Smooth the display values - anti flicker...
                this.displayMin = 0.75f * this.displayMin + 0.25f * this.observedMin;
                this.displayMax = 0.75f * this.displayMax + 0.25f * this.observedMax;

                // Each frame closes a quarter of the gap: starting from -5000 with an observed
                // -100, the minimum becomes -3775 and then -2856.25. A newest value outside the
                // range snaps the range to it at once, so the head is never clipped.
                if (first < this.displayMin) {
                    this.displayMin = first;
                    this.observedMin = this.displayMin;
                }

                if (first > this.displayMax) {
                    this.displayMax = first;
                    this.observedMax = this.displayMax;
                }
            }

            // Step through the values and construct the graph
            for (int i = 0; i < this.timestamps.length - 1; i++) {
                // Maps displayMax to the top of the graph area and displayMin to the bottom. With
                // graphHeight 180, range -100..100 and value 50, y = 180 - 0.75 * 180 = 45, which
                // becomes 55 after 10 px of padding.
                y1 = graphHeight - ((values[i] - displayMin) / (displayMax - displayMin)) * graphHeight;
                y2 = graphHeight - ((values[i + 1] - displayMin) / (displayMax - displayMin)) * graphHeight;

                // apply padding
                startY = y1 + this.verticalPadding;
                endY = y2 + this.verticalPadding;

                // Clamping keeps values outside the eased range inside the padded band.
                if (endY > this.bottomBound) {
                    endY = this.bottomBound;
                } else if (endY < this.verticalPadding) {
                    endY = this.verticalPadding;
                }

                if (startY > this.bottomBound) {
                    startY = this.bottomBound;
                } else if (startY < this.verticalPadding) {
                    startY = this.verticalPadding;
                }

                float ds = timestamp1 - timestamps[i];

                // For example, with width 300 and timeWindow 3, a sample 1.5 older than the newest
                // lands at x = 150.
                float x = this.viewWidth - this.viewWidth * ds / this.timeWindow;

                // At i == 0 only the dot is placed, at the right edge and at the height computed
                // from values[1]. At i == 1 the line starts at that same point, and later
                // iterations extend it leftward to each older timestamp.
                if (i == 0) {
                    this.dotX = this.viewWidth;
                    this.dotY = endY;
                } else if (i == 1) {
                    this.graphPath.moveTo(this.viewWidth, startY);
                } else {
                    this.graphPath.lineTo(x, endY);
                }

                // The trace ends at the first zero value or at the first sample older than the
                // time window.
                if (values[i] == 0 || ds > this.timeWindow) {
                    break;
                }
            }

            canvas.drawPath(this.graphPath, this.linePaint);
            canvas.drawCircle(this.dotX, this.dotY, this.dotRadius, this.dotPaint);
        }
    }
}

/*
 * Draws a trace from a 50-slot ring buffer that gains one sample, currentValue, on every onDraw,
 * so the draw rate sets the sample rate. While running is true, onDraw schedules its own next
 * invalidate 16 ms later through handler, and first removes any pending post so only one is ever
 * queued. Each frame the vertical scale eases toward the buffer's minimum and maximum, and it
 * snaps outward when the current value exceeds it. Once the buffer has wrapped, scrollIndex
 * advances one slot per frame, so the window shifts and the trace scrolls.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cardiio.cardiio.iphone.R;

public class BeatHistoryView extends View {

    private final int historyLength = 60;
    private final int frameDelay = 16;
    private final int stepSize = 2;
    /**
     * Created on the constructing thread's looper, so redraws run on the UI thread.
     */
    private final Handler handler = new Handler();
    private float viewWidth;
    private float viewHeight;
    private Paint linePaint;
    private Paint redPaint;
    private Path path;
    private Path secondPath;
    private float[] samples;
    private int writeIndex;
    private float stepWidth;
    private final Runnable redrawRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    /**
     * Set when writeIndex first reaches the last slot. Until then scrollIndex stays 0 and the
     * trace grows in place.
     */
    boolean bufferFilled = false;
    private boolean running = false;
    private Float currentValue = 0.0F;
    private int pointsPerWidth;
    private float range;
    private float smoothedMin;
    private float smoothedMax;
    private int scrollIndex;
    private int strokeWidthPx;

    public BeatHistoryView(Context context) {
        super(context);
        initPaints();
    }

    public BeatHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BeatHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Half the width split over 60 steps gives roughly 121 points for any width; a 600 px
        // width gives 5 px steps. The result only sizes the path reservations.
        stepWidth = (viewWidth / 2.0F) / historyLength;
        pointsPerWidth = (int) (viewWidth / stepWidth + 1);

        path.incReserve(pointsPerWidth * 2);
        secondPath.incReserve(pointsPerWidth * 2);
        path.reset();
        secondPath.reset();

        path.incReserve(pointsPerWidth * 2);
        secondPath.incReserve(pointsPerWidth * 2);
        path.moveTo(0, viewHeight / 2.0F);
        secondPath.moveTo(0, viewHeight / 2.0F);

        // Resets the scale to 0..1 and the fed sample to 0.5.
        smoothedMin = 0;
        smoothedMax = 1;
        currentValue = 0.5F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Increments, then wraps: starting from 0 the first sample lands in slot 1, and slot 49 is
        // followed by slot 0.
        writeIndex = ++writeIndex % samples.length;
        samples[writeIndex] = currentValue;

        float min = samples[0];
        float max = samples[0];
        // Unwritten slots still hold 0 and count here, which pulls the minimum toward 0 until the
        // buffer fills.
        for (float sample : samples) {
            if (sample < min) {
                min = sample;
            } else if (sample > max) {
                max = sample;
            }
        }

        smoothedMin = (0.75f * smoothedMin + 0.25f * min);
        smoothedMax = (0.75f * smoothedMax + 0.25f * max);

        if (currentValue < smoothedMin) {
            smoothedMin = currentValue;
        }
        if (currentValue > smoothedMax) {
            smoothedMax = currentValue;
        }

        range = smoothedMax - smoothedMin;

        if (writeIndex == samples.length - 1) {
            bufferFilled = true;
        }

        if (bufferFilled) {
            scrollIndex = (++scrollIndex) % samples.length;
        }

        // Clearing first prevents a second queued redraw when something else also invalidates the
        // view.
        handler.removeCallbacks(redrawRunnable);

        if (running) {
            // Draws 49 points over 47 intervals. x starts at -increment so the first point sits at
            // 0, and the last lands one increment past the right edge.
            float increment = viewWidth / (samples.length - 3.0F);
            float x = -increment;
            float val;
            path.reset();

            boolean firstPassedTheVal = false;

            int halfStrokeWidth = strokeWidthPx / 2;

            for (int i = scrollIndex + 1; i < samples.length + scrollIndex; i++) {
                x += increment;

                val = samples[i % samples.length];
                // Zero samples get no point, and the first non-zero sample starts the path with
                // moveTo.
                if (val != 0) {
                    // Larger values sit lower, since y grows downward. Subtracting the stroke
                    // width and adding half of it back keeps the line inside the view: height 100,
                    // stroke 4, range 0..1 and value 0.5 give 48 + 2 = 50.
                    float y = ((val - smoothedMin) / range) * (viewHeight - strokeWidthPx);

                    if (!firstPassedTheVal) {
                        firstPassedTheVal = true;
                        path.moveTo(x, halfStrokeWidth + y);
                    } else {
                        path.lineTo(x, halfStrokeWidth + y);
                    }
                }
            }

            canvas.drawPath(path, linePaint);
            handler.postDelayed(redrawRunnable, frameDelay);
        }

    }

    private void initPaints() {

        samples = new float[50];
        writeIndex = 0;

        float density = getResources().getDisplayMetrics().density;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.0f * density);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(new CornerPathEffect(50));
        linePaint.setColor(getResources().getColor(R.color.beat_signal));

        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(2.0f * density);
        redPaint.setAntiAlias(true);
        redPaint.setPathEffect(new CornerPathEffect(50));
        redPaint.setColor(Color.RED);

        path = new Path();
        secondPath = new Path();

        // Truncated to whole pixels, so density 1.75 gives 3 and a half stroke of 1.
        strokeWidthPx = (int) linePaint.getStrokeWidth();
    }
}

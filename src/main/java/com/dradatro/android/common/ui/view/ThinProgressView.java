/*
 * A flat horizontal bar drawn as two rectangles: the filled part in progressPaint from the left
 * edge, and the rest in a faint translucent emptyPaint. progress is a fraction, where 1 fills the
 * full width. setAnimatedProgress builds an ObjectAnimator on the "progress" property, which
 * drives setProgress frame by frame to trigger redraws. If the view has no width yet, startPending
 * defers the start until onSizeChanged supplies one.
 */
package com.dradatro.android.common.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import com.dradatro.android.heartrate.R;


public class ThinProgressView extends View {
    private int width = 0;
    private int height = 0;
    private float progress;
    private Paint emptyPaint;
    private Paint progressPaint;
    private ObjectAnimator progressAnimator;
    private boolean startPending;

    public ThinProgressView(Context context) {
        this(context, null);
    }

    public ThinProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThinProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        emptyPaint = new Paint();
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(0x11000000);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getResources().getColor(R.color.primary_light));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
        // This starts an animation that setAnimatedProgress deferred while width was still 0. The
        // flag is reset so later resizes do not restart it.
        if (startPending) {
            progressAnimator.start();
            startPending = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The expression reduces to width * progress, so progress is a 0 to 1 fraction: width 300
        // and progress 0.4 give 120 filled pixels. Above 1 the fill runs past the edge and the
        // empty part is skipped. A negative value skips the fill and paints the whole bar empty.
        int progressWidth = (int)(width / 100f * progress * 100f);
        if (progressWidth > 0) {
            canvas.drawRect(0, 0, progressWidth, height, progressPaint);
        }
        if (progressWidth < width) {
            canvas.drawRect(progressWidth, 0, width, height, emptyPaint);
        }
    }

    public float getProgress() {
        return progress;
    }

    /**
     * ObjectAnimator finds this setter by reflection from the property name "progress", so its
     * name and float parameter must stay as they are. Each call schedules a redraw on the next
     * animation frame.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setAnimatedProgress(float progress) {
        // The animation always starts from 0, not from the current progress, and runs for 500 ms
        // with deceleration.
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0f, progress);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setDuration(500);
        // A width above 0 means onSizeChanged has already run; otherwise the start waits for it.
        if (width > 0) {
            progressAnimator.start();
        } else {
            startPending = true;
        }
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setProgressColorResource(int resource) {
        progressPaint.setColor(getResources().getColor(resource));
    }

    public void setEmptyColor(int color) {
        emptyPaint.setColor(color);
    }

    public void setEmptyColorResource(int resource) {
        emptyPaint.setColor(getResources().getColor(resource));
    }
}

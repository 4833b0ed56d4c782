/*
 * A ValueAnimator sweeps an angle from 0 to 360. Each update stores that angle and invalidates,
 * and draw paints the arc starting from it. start and stop drive the animator, while alpha and
 * colour filter go straight to the shared Paint.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinning ring: a three-quarter arc of the given colour and width that turns once a second
 * while started.
 */
public final class ProgressDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0f, 360f);
    private final int ringWidth;
    private float angle;

    public ProgressDrawable(int color, int ringWidth) {
        this.ringWidth = ringWidth;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        rotation.setDuration(1000);
        rotation.setInterpolator(new LinearInterpolator());
        // Infinite repeats with a linear interpolator give a steady turn with no easing at the
        // wrap from 360 back to 0.
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring is inset by half its width so the stroke stays inside the bounds.
        float inset = ringWidth / 2f;
        arcBounds.set(getBounds());
        arcBounds.inset(inset, inset);
        // Canvas angles start at three o'clock, so subtracting 90 puts the arc's start at twelve
        // o'clock when angle is 0. The 270 degree sweep leaves a quarter gap, and false draws no
        // lines to the centre.
        canvas.drawArc(arcBounds, angle - 90f, 270f, false, paint);
    }

    @Override
    public void start() {
        // Checking isStarted keeps a repeated start call from restarting the turn from 0.
        if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    @Override
    public void stop() {
        // cancel leaves angle at its last value, so the ring is drawn still at that position until
        // started again.
        rotation.cancel();
    }

    @Override
    public boolean isRunning() {
        return rotation.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the arc is painted and the rest of the bounds shows through, hence translucent.
        return PixelFormat.TRANSLUCENT;
    }
}

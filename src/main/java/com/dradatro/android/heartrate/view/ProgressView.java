/*
 * Draws a circular progress arc that grows in steps and runs itself as a loop. After advance runs,
 * each arc animation's end listener calls advance again with a step of 0.1 until progress reaches
 * 1. Each step's duration adapts to how far the externally set quality lags or leads progress.
 * ObjectAnimators drive the angle and beatAlpha properties through their setters, and every
 * animation frame triggers a redraw. An ACTION_UP inside the circle notifies the click listener.
 */
package com.dradatro.android.heartrate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import com.dradatro.android.heartrate.R;


public class ProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

	public interface OnCircleClickListener {
		void onCircleClick();
	}

	private OnCircleClickListener circleClickListener;

	private final Paint paint;

	private ObjectAnimator arcAnimator;
	private final ObjectAnimator beatAnimator;

	private final int maxAlpha = 0xff;

	private int color = Color.BLACK;
	private int strokeWidth = 20;

	private int centerX, centerY, radius;

	/**
	 * These fields are public and are set directly by callers. advance does nothing until
	 * animating is true, and speed only changes by multiplication, so a speed of 0 stays 0 unless
	 * the slow-down branch lifts it to the 0.017 floor.
	 */
	public float speed, quality, progress, step, previousProgress;
	public boolean animating = false;
	private final AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {
		@Override
		public final void onAnimationEnd(Animator animation) {
			// Clearing animating stops the loop at the end of the current arc.
			if (!animating) return;
			if (progress < 1.0f) {
				step = 0.1f;
				advance();
			}
		}
	};

	private int beatAlpha = 0;
	private RectF arcBounds = new RectF(0, 0, 0, 0);

	/**
	 * Sweep in degrees drawn clockwise from the top. It is written by arcAnimator through
	 * setAngle, so the getter and setter names must keep matching the "angle" property string.
	 */
	public float angle = 360;

	public void setOnCircleClickListener(OnCircleClickListener circleClickListener) {
		this.circleClickListener = circleClickListener;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public int getBeatAlpha() {
		return beatAlpha;
	}

	public void setBeatAlpha(int beatAlpha) {
		this.beatAlpha = beatAlpha;
	}

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (isInEditMode()) {
			// A partial arc makes the layout editor preview show something.
			angle = 50;
		}

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView, defStyle, 0);
		try {
			strokeWidth = a.getDimensionPixelSize(0, strokeWidth);
			color = a.getColor(3, color);
		} finally {
			a.recycle();
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		

		// A placeholder animator, so animateArc can always cancel a non-null arcAnimator.
		arcAnimator = ObjectAnimator.ofFloat(this, "angle", 0, 0);

		// Pulses beatAlpha from 0 to 255 and back, 320 ms each way, for about 640 ms in total. It
		// is driven through setBeatAlpha by property name.
		beatAnimator = ObjectAnimator.ofInt(this, "beatAlpha", 0, maxAlpha);
		beatAnimator.setDuration(320);
		beatAnimator.setRepeatCount(1);
		beatAnimator.setRepeatMode(ValueAnimator.REVERSE);
		beatAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		beatAnimator.addUpdateListener(this);
	}

	public final void advance() {
		if (!animating) return;

		// Progress is capped at 1 before the speed and duration are derived.
		float advance = step;
		previousProgress = progress;
		progress += advance;

		progress = (progress > 1.0f) ? 1.0f : progress;

		// speed up while the quality is behind the progress, slow down while it is ahead
		if (quality < progress) {
			speed *= 1.2f;
			speed = Math.min(speed, 1.7f);
		} else if (quality > progress) {
			speed *= 0.7f;
			speed = Math.max(speed, 0.017f);
		}

		// The product is truncated to a whole number before it is scaled by 1000, so durations
		// move in whole seconds. A delta of 0.1 at speed 0.5 gives 5, which is 5000 ms. At speed
		// 0.017 the product truncates to 0, and the floor of 1 ms applies.
		long duration = (long) (((progress - previousProgress) * speed) * 100f);
		duration = Math.max(duration * 1000L, 1L);

		// Until quality reaches 1, the arc stops at 0.98 × 360 = 352.8 degrees. The end listener
		// keeps re-issuing advance while progress stays below 1.
		if (quality < 1.0f && progress > 0.98f) {
			progress = 0.98f;
		}

		animateArc(angle, Math.min(progress * 360f, 360f), duration, true, false);
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}

	public final void animateArc(float from, float to, long time, boolean animate, boolean isReverse) {
		// Listeners are removed before cancel, because cancel ends the animator, and ending it
		// would fire animationEndListener and start another advance.
		arcAnimator.removeAllListeners();
		arcAnimator.cancel();

		arcAnimator = ObjectAnimator.ofFloat(this, "angle", from, to);
		arcAnimator.addUpdateListener(this);
		arcAnimator.setDuration(time);
		// The reverse mode waits 250 ms and eases in and out, while forward steps run linearly.
		if (isReverse) {
			arcAnimator.setStartDelay(250);
			arcAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		} else {
			arcAnimator.setInterpolator(new LinearInterpolator());
		}

		// Only animations with animate set continue the step loop when they end.
		if (animate) {
			arcAnimator.addListener(animationEndListener);
		}

		arcAnimator.start();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Schedules the redraw for the next frame, which also works when called from a non-UI
		// thread.
		this.postInvalidateOnAnimation();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float halfStroke = strokeWidth / 2F;
		arcBounds = new RectF(halfStroke, halfStroke, w - halfStroke, h - halfStroke);

		// The radius is derived from the width alone. A width of 300 with a stroke of 20 gives a
		// centre x of 150 and a radius of 140.
		centerX = getWidth() >> 1;
		centerY = getHeight() >> 1;
		radius = centerX - (strokeWidth >> 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// -90 starts the arc at twelve o'clock.
		canvas.drawArc(arcBounds, -90, angle, false, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int pointX = (int) event.getX();
				int pointY = (int) event.getY();

				// A release counts as a click only if it falls strictly inside the radius,
				// measured from the centre.
				double distance = Math.sqrt((centerX - pointX) * (centerX - pointX) + (centerY - pointY) * (centerY - pointY));
				boolean isInside = (distance < radius);
				if (isInside && circleClickListener != null) {
					circleClickListener.onCircleClick();
				}
				break;
			default:
				break;
		}

		invalidate();
		// Returning true for every action keeps the gesture routed here, so the matching ACTION_UP
		// arrives.
		return true;
	}
}

/*
 * Draws up to ten vertical bars scaled between a minimum and a maximum value. Each bar rises from
 * just below the view's bottom edge. setValues and onSizeChanged both rebuild the geometry, and
 * nothing is computed until values and a width exist. Each rebuild records a start and an end
 * height per bar. onDraw mixes them by animationProgress, which an ObjectAnimator drives from 0 to
 * 1 through setAnimationProgress, so the bars morph from their previous heights to the new ones.
 */
package com.dradatro.android.heartrate.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cardiio.cardiio.iphone.R;

import app.core.Interpolators;

public class StatisticsView extends View {

	private float width, height;
	private float minValue, maxValue;
	private float[] values;
	private float plotHeight, plotTop;
	
	private float[] linePoints;
	private float[] startY;
	private float[] endY;
	private float animationProgress = 0;
	private boolean hasPrevious = false;
	
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public StatisticsView(Context context) {
		this(context, null);
	}

	public StatisticsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StatisticsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(getResources().getColor(R.color.primary));
		linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.history_statistics_bar_size));
		
		startY = new float[10];
		endY = new float[10];
		// Ten lines of four floats each (x0, y0, x1, y1), as Canvas.drawLines expects.
		linePoints = new float[40];
		
		if (isInEditMode()) {
			// Sample data for the layout editor. Only the first ten of these twelve values are
			// drawn.
			setValues(45, 67, new float[] {45, 51, 53, 57, 57, 54, 52, 52, 56, 54, 65, 67}, false);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		width = w;
		height = h;
		
		computePoints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (linePoints == null)
			return;
		
		float animationProgressInverted = 1 - animationProgress;
		int i = 0;
		while(i < 10) {
			// Writes only y1 of line i, at index 4i+3; the other coordinates stay as computePoints
			// set them. A start of 100, an end of 40 and a progress of 0.25 give 85.
			linePoints[(i+1)*4-1] = startY[i] * animationProgressInverted + endY[i] * animationProgress;
			
			i++;
		}
		
		canvas.drawLines(linePoints, linePaint);
	}
	
	public void setValues(float minValue, float maxValue, float[] values, boolean animate) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.values = values;
		
		computePoints();
		
		if (animate) {
			// Drives setAnimationProgress by name, so that method must keep its name.
			ObjectAnimator lineAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 1);
			lineAnimator.setInterpolator(Interpolators.defaultInterpolator());
			lineAnimator.setDuration(900);
			lineAnimator.start();
		} else {
			// Jumps straight to the final heights.
			animationProgress = 1;
			postInvalidateOnAnimation();
		}
	}
	
	private void computePoints() {
		if (values == null || width == 0) {
			return;
		}
		
		int i = 0;
		float scale = maxValue - minValue;
		// Ten bars span nine gaps. A width of 200, no padding and a 10 px stroke give x positions
		// from 5 to 195, about 21.1 apart.
		float startX = getPaddingLeft() + linePaint.getStrokeWidth() / 2;
		float scaleX = (width - getPaddingLeft() - getPaddingRight() - linePaint.getStrokeWidth()) / 9;
		// The baseline sits one stroke width below the bottom edge, so a bar at the baseline,
		// round cap included, stays out of view.
		float dataStartY = height + linePaint.getStrokeWidth();
		plotTop = getPaddingTop() + linePaint.getStrokeWidth() / 2;
		plotHeight = height - getPaddingTop() - getPaddingBottom() - linePaint.getStrokeWidth() / 2;
		
		for (int index = 0; index < 10; index++) {
			
			linePoints[i++] = startX;
			linePoints[i++] = dataStartY;
			linePoints[i++] = startX;
			linePoints[i++] = dataStartY;
			if (index < values.length) {
				// The minimum maps to the bottom of the plot and the maximum to plotTop. With min
				// 45 and max 67, the value 56 lands halfway.
				float newHeight = plotTop + plotHeight * (1 - (values[index] - minValue) / scale);
				// The first computation grows bars from the baseline; later ones start from the
				// previous end heights.
				startY[index] = hasPrevious ? endY[index] : dataStartY;
				endY[index] = newHeight;
			} else {
				startY[index] = hasPrevious ? endY[index] : dataStartY;
				// Slots beyond the supplied values shrink back to the baseline.
				endY[index] = dataStartY;
			}
				
			startX += scaleX;
		}
		hasPrevious = true;
		postInvalidateOnAnimation();
	}

	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		postInvalidateOnAnimation();
	}
	
}

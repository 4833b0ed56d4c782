/*
 * Draws horizontal reference lines with numeric labels for a statistics chart. A line sits at the
 * current value, lines at the high and low values appear when they differ, and an accent-coloured
 * line marks the average. The labels are drawn at the left edge, with each baseline on its line,
 * using String.valueOf, so 72 prints as "72.0". The width comes from onSizeChanged, and the y
 * positions come from fields the view reads but this file never assigns.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cardiio.cardiio.iphone.R;

public class StatisticsLegendView extends View {

	private float width, height;
	private float value, highValue, lowValue, averageValue;
	private float valueY, highY, lowY, averageY;
	
	/**
	 * Colours are resolved from resources during field initialisation, and the plain text uses the
	 * divider colour.
	 */
	private int dividerColor = getResources().getColor(R.color.divider);
	private int accentColor = getResources().getColor(R.color.accent);
	private int textColor = dividerColor;
	private int accentTextColor = accentColor;
	
	private final Paint linePaint = new Paint();
	private final Paint textPaint;
	
	public StatisticsLegendView(Context context) {
		this(context, null);
	}

	public StatisticsLegendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StatisticsLegendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.history_statistics_line_size));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.history_statistics_text_size));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		width = w;
		height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn while highY is 0.
		if (highY == 0) {
			return;
		}
		
		// draw lines
		linePaint.setColor(dividerColor);
		canvas.drawLine(0, valueY, width, valueY, linePaint);
		// When high equals low, the two lines would coincide, so only the value line is drawn.
		if (highValue != lowValue) {
			canvas.drawLine(0, highY, width, highY, linePaint);
			canvas.drawLine(0, lowY, width, lowY, linePaint);
		}
		
		if (averageValue > 0) {
			linePaint.setColor(accentColor);
			canvas.drawLine(0, averageY, width, averageY, linePaint);
		}
		
		// draw text
		textPaint.setColor(textColor);
		canvas.drawText(String.valueOf(value), 0, valueY, textPaint);
		if (highValue != lowValue) {
			canvas.drawText(String.valueOf(highValue), 0, highY, textPaint);
			canvas.drawText(String.valueOf(lowValue), 0, lowY, textPaint);
		}
		
		// The average label is drawn with the accent colour even when averageValue is not above 0,
		// which is the only case where its line is skipped.
		textPaint.setColor(accentTextColor);
		canvas.drawText(String.valueOf(averageValue), 0, averageY, textPaint);
	}

	/**
	 * Stores the values without invalidating, so they appear only at the view's next redraw.
	 */
	public void setValues(float highValue, float lowValue, float averageValue) {
		this.highValue = highValue;
		this.lowValue = lowValue;
		this.averageValue = averageValue;
	}
	
}

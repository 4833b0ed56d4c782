/*
 * Draws a full-circle ring in one stroke colour as a static backdrop. Stroke width and colour come
 * from the ProgressView styleable, with 16 px and a translucent black as defaults. The arc bounds
 * are recomputed on each size change and reused by every draw.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.dradatro.android.heartrate.R;


public class ProgressBackgroundView extends View {

	private final RectF arcBounds = new RectF();
	private final Paint paint;

	private int color = 0x99000000;
	private int strokeWidth = 16;
	
	public ProgressBackgroundView(Context context) {
		this(context, null);
	}

	public ProgressBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Reads indices 1 and 4 of the shared ProgressView styleable, whereas ProgressView reads
		// indices 0 and 3, so each view takes its own width and colour. The TypedArray is recycled
		// in finally even if a read throws.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView, defStyle, 0);
		try {
			strokeWidth = a.getDimensionPixelSize(1, strokeWidth);
			color = a.getColor(4, color);
		} finally {
			a.recycle();
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float halfStroke = strokeWidth / 2F;
		// Insets the oval by half the stroke so the ring stays inside the view. A stroke of 16 and
		// a width of 200 give horizontal bounds of 8 to 192.
		arcBounds.set(halfStroke, halfStroke, w - halfStroke, h - halfStroke);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 360-degree sweep closes the ring, so the start angle has no visible effect.
		canvas.drawArc(arcBounds, 0, 360, false, paint);
	}

}

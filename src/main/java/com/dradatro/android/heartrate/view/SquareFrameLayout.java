/*
 * A FrameLayout that takes its width from the measure spec and sets its height so the area between
 * the horizontal paddings is square. The padding grows with spare width up to a default dimension,
 * then widens further so the square never exceeds a maximum size.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cardiio.cardiio.iphone.R;

public class SquareFrameLayout extends FrameLayout {

	public SquareFrameLayout(Context context) {
		super(context);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		int defaultPadding = getResources().getDimensionPixelSize(R.dimen.progress_default_padding);
		
		int minSize = getResources().getDimensionPixelSize(R.dimen.progress_size);
		int maxSize = getResources().getDimensionPixelSize(R.dimen.progress_max_size);
		
		int padding = 0;
		// With minSize 200, default padding 16 and maxSize 300, a width of 250 gives padding
		// min(25, 16) = 16 and a height of 218. A width of 400 first gives 16, but 368 is over
		// 300, so the padding becomes 50 and the height 300.
		if (newWidth > minSize) {
			padding = (newWidth - minSize) / 2 > defaultPadding ? defaultPadding : (newWidth - minSize) / 2;
			padding = newWidth - padding * 2 > maxSize ? (newWidth - maxSize) / 2 : padding;
		}
		
		// At or below minSize the padding stays 0, and the height equals the width.
		int newHeight = newWidth - padding*2;

		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
		
		setPadding(padding, 0, padding, 0);
	}
}

/*
 * Draws a solid bar that marks the current page among numOfPages equal slices of the view's width.
 * Each setter and onSizeChanged recompute the slice width and the bar offset, so the bar stays
 * right after a resize or a page change.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SimpleIndicatorView extends View {

	private int pageWidth;
	private int indicatorOffset;
	private int numOfPages = 1;
	private int indicatorColor = Color.rgb(17, 106, 184);
	private int currentPage = 0;

	public SimpleIndicatorView(Context context) {
		this(context, null);
	}

	public SimpleIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setNumOfPages(int numOfPages) {
		this.numOfPages = numOfPages;
		// Integer division, so numOfPages must be non-zero. For example, a width of 1000 with 3
		// pages gives 333, and page 2 starts at 666. Before layout the width is 0, so the bar
		// stays empty until onSizeChanged recomputes it.
		pageWidth = getWidth() / numOfPages;
		indicatorOffset = currentPage * pageWidth;
		refreshDrawableState();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		pageWidth = getWidth() / numOfPages;
		indicatorOffset = currentPage * pageWidth;
		refreshDrawableState();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		pageWidth = getWidth() / numOfPages;
		indicatorOffset = currentPage * pageWidth;
		refreshDrawableState();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = new Paint();
		paint.setColor(indicatorColor);
		
		// The bar spans the full measured height of the current slice.
		canvas.drawRect(indicatorOffset, 0, indicatorOffset + pageWidth, getMeasuredHeight(), paint);
	}

}

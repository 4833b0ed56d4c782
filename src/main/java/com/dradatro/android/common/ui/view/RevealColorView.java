/*
 * View group holding one child view with an oval ShapeDrawable background, created invisible at
 * zero scale. onMeasure uses the spec size when the height is exact and 1×1 otherwise, then sizes
 * the child as a square a quarter of the diagonal. onLayout places that square at the top-left
 * corner. Reveal and hide interpolators start with default values and have setters.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import app.core.Interpolators;

public class RevealColorView extends ViewGroup {

	private View revealView;
	private ShapeDrawable circleDrawable;

	private Interpolator revealInterpolator = Interpolators.defaultInterpolator();
	private Interpolator hideInterpolator = Interpolators.defaultInterpolator();

	public RevealColorView(Context context) {
		this(context, null);
	}

	public RevealColorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RevealColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In edit mode no child is created, so revealView stays null and both onLayout and the
		// child step of onMeasure also return early.
		if (isInEditMode()) {
			return;
		}

		revealView = new View(context);
		addView(revealView);
		circleDrawable = new ShapeDrawable(new OvalShape());
		revealView.setBackground(circleDrawable);
		revealView.setVisibility(View.INVISIBLE);
		revealView.setScaleX(0f);
		revealView.setScaleY(0f);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (isInEditMode()) {
			return;
		}

		revealView.layout(0, 0, revealView.getMeasuredWidth(), revealView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int myWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int myHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Width comes from the spec whatever its mode; only the height mode chooses between the
		// full size and 1×1.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			setMeasuredDimension(myWidth, myHeight);
		} else {
			setMeasuredDimension(1, 1);
		}

		if (isInEditMode()) {
			return;
		}

		// we need the diagonal
		int size = (int) ((float) Math.sqrt(myWidth * myWidth + myHeight * myHeight) * 2.0f / 8.0f);
		// Size is the diagonal times 2/8, a quarter of it, computed in int arithmetic before the
		// root; a 300×400 spec gives diagonal 500 and a 125 px square.
		int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		revealView.measure(measureSpec, measureSpec);
	}

	public void setRevealInterpolator(Interpolator revealInterpolator) {
		this.revealInterpolator = revealInterpolator;
	}

	public void setHideInterpolator(Interpolator hideInterpolator) {
		this.hideInterpolator = hideInterpolator;
	}
}

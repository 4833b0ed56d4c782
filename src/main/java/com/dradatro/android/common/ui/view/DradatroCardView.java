/*
 * Card view that always turns on compatibility padding. On attach it reduces its margins by an
 * inset derived from the corner radius and the maximum elevation, unless its params are list-view
 * params. It remembers which params object it adjusted so the same object is never shrunk twice.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class DradatroCardView extends CardView {

	/**
	 * Params object whose margins were already reduced; re-attaching with this same object returns
	 * before subtracting again, while a new params object is adjusted once.
	 */
	private ViewGroup.LayoutParams adjustedLayoutParams;

	public DradatroCardView(Context context) {
		super(context);

		//force padding
		setUseCompatPadding(true);
	}

	public DradatroCardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		//force padding
		setUseCompatPadding(true);
	}

	public DradatroCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		//force padding
		setUseCompatPadding(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (getLayoutParams() instanceof AbsListView.LayoutParams) {
			//don't adjust margins if used in a listview
			return;
		}

		// Example: radius 8 and max elevation 2 give inset (1 - cos 45°)·8 + 2 ≈ 4.34 and offset
		// 4.34 + 2·1.5 ≈ 7.34; the int casts truncate toward zero, so zero margins become -4 on
		// the sides and -7 at top and bottom.
		float angle = 45f;
		float inset = (float) (1 - Math.cos(Math.toRadians(angle))) * getRadius();
		inset += getMaxCardElevation();

		float offset = inset + (getMaxCardElevation() * 1.5f);

		// The cast requires margin-capable params and throws for any other type; null params equal
		// the initial null field and take the early return.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
		if (layoutParams == adjustedLayoutParams) {
			return;
		}
		adjustedLayoutParams = layoutParams;
		layoutParams.leftMargin = (int) (layoutParams.leftMargin - inset);
		layoutParams.rightMargin = (int) (layoutParams.rightMargin - inset);
		layoutParams.topMargin = (int) (layoutParams.topMargin - offset);
		layoutParams.bottomMargin = (int) (layoutParams.bottomMargin - offset);
	}
}

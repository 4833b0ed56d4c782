/*
 * Compound view that inflates a fixed layout into this FrameLayout and passes an image resource or
 * text through to the image and text children it contains. Every constructor runs initView, so the
 * child references exist before any setter is called.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.dradatro.android.heartrate.R;


public class CardGridItem extends FrameLayout {

	ImageView imageView;
	TextView textView;

	public CardGridItem(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initView(context);
	}

	public CardGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CardGridItem(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, the inflated children are added to this frame and the returned
		// view is the frame itself, so the lookups below search its new children.
		View view = inflater.inflate(R.layout.view_card_grid_item, this, true);

		imageView = (ImageView) view.findViewById(R.id.view_card_grid_item_image);
		textView = (TextView) view.findViewById(R.id.view_card_grid_item_text);
	}

	public void setImageRessource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * Takes a string resource id rather than literal text.
	 */
	public void setText(int textId) {
		textView.setText(textId);
	}
}

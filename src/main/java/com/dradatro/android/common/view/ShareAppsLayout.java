/*
 * A grid that rebuilds its children from ShareTarget.getTargets for a given title, inflating one
 * labelled icon item per target that all share one click listener.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.util.List;

import app.core.ShareTarget;

public class ShareAppsLayout extends GridLayout {

	public ShareAppsLayout(Context context) {
		super(context);
	}

	public ShareAppsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareAppsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setup(String title, OnClickListener onClickListener) {
		// Clearing first keeps repeated setup calls from stacking old items.
		removeAllViews();
		
		List<ShareTarget> shareTargets = ShareTarget.getTargets(getContext(), title);
		
		for (int i=0; i<shareTargets.size(); i++) {
			ShareTarget target = shareTargets.get(i);
			// Not attached during inflation, so this grid supplies layout params and addView does
			// the attaching.
			ViewGroup shareItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.list_item_share_app, this, false);
			((TextView) shareItem.findViewById(R.id.list_item_share_app_label)).setText(target.label);
			((ImageView) shareItem.findViewById(R.id.list_item_share_app_icon)).setImageDrawable(target.icon);
			// The click listener can read which target was tapped from the view's tag.
			shareItem.setTag(target);
			shareItem.setOnClickListener(onClickListener);
			addView(shareItem);
		}
	}

}

/*
 * A LinearLayout with its parent's layout behaviour unchanged. It only adds a setter that stores a
 * ScaleListener, which is a marker interface declaring no methods.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScaleLinearLayout extends LinearLayout
{
	private ScaleListener scaleListener = null;
	
	public static interface ScaleListener
	{
		
	}
	
	public ScaleLinearLayout(Context context)
	{
		super(context);
	}
	
	public ScaleLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ScaleLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Delegates entirely to LinearLayout.
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Replaces any previously stored listener; passing null clears it.
	 */
	public void setOnScaleListener(ScaleListener scaleListener)
	{
		this.scaleListener = scaleListener;
	}
}

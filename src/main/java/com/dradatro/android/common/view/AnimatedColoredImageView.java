/*
 * Pulses the tint of a colored image through a list of colors: an endlessly reversing animator
 * drives a value from 0 to 1 and back, and each value picks one color, which is applied to the
 * drawable with SRC_ATOP.
 */
package com.dradatro.android.common.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimatedColoredImageView extends ColoredImageView
{
	private ObjectAnimator animator;
	private int[] tweenColors;
	
	public AnimatedColoredImageView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		initAnimator();
	}

	public AnimatedColoredImageView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initAnimator();
	}

	public AnimatedColoredImageView( Context context )
	{
		super( context );
		initAnimator();
	}
	
	private void initAnimator()
	{
		animator = ObjectAnimator.ofFloat( this, "tweenColor", 0f, 1f );
		animator.setInterpolator( new AccelerateDecelerateInterpolator() );
		animator.setRepeatMode( ObjectAnimator.REVERSE );
		animator.setRepeatCount( ObjectAnimator.INFINITE );
	}
	
	@SuppressWarnings( "unused" )
	public void setTweenColor( float value )
	{
		// Truncation picks the index: with five colors, 0.6 gives (int)(4*0.6) = 2, and only
		// exactly 1.0 reaches the last color.
		fillColor = tweenColors[(int) ((tweenColors.length-1) * value)];
		
		if ( getDrawable() != null )
		{
			getDrawable().setColorFilter( fillColor, PorterDuff.Mode.SRC_ATOP );
			invalidate();
		}
	}
}

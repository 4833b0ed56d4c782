/*
 * Tints its image with one fill color by putting a SRC_ATOP color filter on the view, which keeps
 * the image's alpha shape and replaces its colors. setImageResource and both setters go through
 * setImageDrawable, which sets or clears the filter according to doColorFill.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.dradatro.android.heartrate.R;


public class ColoredImageView extends ImageView
{
	/**
	 * Package-visible; a subclass in this package writes it directly.
	 */
	int fillColor = Color.BLACK;
	boolean doColorFill = true;
	
	public ColoredImageView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		initAttributes( context, attrs, defStyle );
	}

	public ColoredImageView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initAttributes( context, attrs, 0 );
	}

	public ColoredImageView( Context context )
	{
		super( context );
		initAttributes( context, null, 0 );
	}
	
	private void initAttributes( Context context, AttributeSet attrs, int defStyle )
	{
		TypedArray a = context.obtainStyledAttributes( attrs,
				R.styleable.ColoredImageView, defStyle, 0 );
		
		fillColor = a.getColor( R.styleable.ColoredImageView_fillColor, fillColor );
		
		a.recycle();

		// The super constructor can set a drawable from the layout before field initializers run,
		// while doColorFill is still false, so the filter is applied again here.
		if ( getDrawable() != null )
			setImageDrawable( getDrawable() );
	}
	
	@Override
	public void setImageDrawable( Drawable drawable )
	{
		// Layout previews in edit mode show the image untinted.
		if ( doColorFill && drawable != null && !isInEditMode() )
		{
			setColorFilter( fillColor, PorterDuff.Mode.SRC_ATOP );
		}
		else
			clearColorFilter();
		
		super.setImageDrawable( drawable );
	}
	@Override
	public void setImageBitmap( Bitmap bm )
	{
		super.setImageBitmap( bm );
	}
	
	@Override
	public void setImageResource( int resId )
	{
		setImageDrawable( getResources().getDrawable(resId) );
	}
	
	public void setFillColor( int color )
	{
		this.fillColor = color ;
		
		if ( doColorFill && getDrawable() != null )
		{
			setImageDrawable( getDrawable() );
			invalidate();
		}
	}
	
	public void setDoColorFill( boolean doColorFill )
	{
		this.doColorFill = doColorFill;
		
		if ( getDrawable() != null )
			setImageDrawable( getDrawable() );
	}
}

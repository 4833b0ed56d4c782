/*
 * Text view that can swap in a bundled typeface chosen by an index attribute. When the standard
 * textAllCaps attribute is true, it stores its text upper-cased.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;
import com.dradatro.android.heartrate.R;


public class RobotoTextView extends TextView
{
	private static final String[] fontFiles =
		{
			"Roboto-Light.ttf",
			"Roboto-Thin.ttf",
			"RobotoCondensed-Regular.ttf",
			"AndroidClockMono-Light.ttf",
			"AndroidClockMono-Thin.ttf",
			"RobotoSlab-Regular.ttf"
		};
	
	private boolean allCaps = false;
	
	public RobotoTextView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		
		// Layout previews skip the asset fonts and the caps handling.
		if( isInEditMode() )
		{
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
		
		if (attrs != null)
			allCaps = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android","textAllCaps", allCaps);
		// Text from the layout was set by the super constructor while allCaps was still false, so
		// it is upper-cased here.
		if (allCaps && getText() != null)
			setText(getText().toString().toUpperCase());
		
		int fontFamily = -1;
		try
		{
			fontFamily = a.getInteger( R.styleable.RobotoTextView_fontFamily, -1 );	
		}
		finally
		{
			a.recycle();
		}
		
		// The attribute is an index into fontFiles: 2 loads fonts/RobotoCondensed-Regular.ttf,
		// while -1 or an index past the end keeps the default typeface.
		if (fontFamily != -1 && fontFamily < fontFiles.length)
		{
			setTypeface( Typeface.createFromAsset( context.getAssets(), "fonts/" + fontFiles[fontFamily] ) );
		}	
	}
	
	public RobotoTextView( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
	}
	
	public RobotoTextView( Context context )
	{
		this( context, null );
	}
	
	/**
	 * Converting to String drops any spans the given text carried.
	 */
	@Override
	public void setText( CharSequence text, BufferType type )
	{
		// Text is stored upper-cased rather than transformed at draw time. A null text clears it.
		if (text == null)
			super.setText(text, type);
		else if (allCaps)	
			super.setText( text.toString().toUpperCase(), type );
		else
			super.setText(text.toString(), type);
	}
}

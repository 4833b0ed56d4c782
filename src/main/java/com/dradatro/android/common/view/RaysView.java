/*
 * Rotating ray background. A single child image, loaded from a drawable resource, is laid out as a
 * square centered near the view's middle that reaches the bottom-right corner. It can be spun
 * endlessly about its own center. The center's vertical position comes from attributes read once
 * in the constructor.
 */
package com.dradatro.android.common.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.core.Glide;
import app.core.GlideRequestOptions;
import app.core.RequestManager;
import com.dradatro.android.heartrate.R;

/**
 * View that displays a background of rays around a center point.
 */
public class RaysView
	extends ViewGroup
{
	/** Vertical center point of the rays will differ from the actual vertical view center. positive values move it downwards. */
	private int centerOffset;
	
	/** Vertical position of the rays center point relative to the view top. If set, this will overwrite centerOffset. */
	private int topOffset;
	
	public ImageView rays;
	
	private boolean animationPending = false;

	public RaysView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RaysView, defStyle, 0);
		if (a.hasValue(R.styleable.RaysView_rvTopOffset))
		{
			topOffset = a.getDimensionPixelOffset(R.styleable.RaysView_rvTopOffset, 0);
		}
		else
		{
			// This is only read when no top offset is given, and the fallback -56 is in pixels. If
			// rvTopOffset is given as 0, both offsets stay 0 and the center falls on the vertical
			// middle.
			centerOffset = a.getDimensionPixelOffset(R.styleable.RaysView_rvCenterOffset, -56);
		}
		a.recycle();
		
		rays = new ImageView(context);
		// A hardware layer lets the rotation redraw from a cached texture instead of re-rendering
		// the image.
		rays.setLayerType( View.LAYER_TYPE_HARDWARE, null );
		RequestManager requestManager = Glide.withContext( getContext() );
		requestManager.from( Integer.class ).apply( GlideRequestOptions.forContext( requestManager.context ) ).load( R.drawable.img_purchase_rays ).into( rays );
		rays.setScaleType(ImageView.ScaleType.FIT_XY);
		
		this.addView(rays);
	}
	
	public RaysView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public RaysView(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;
		
		int centerX = width/2;
		int centerY;
		// Only a positive top offset wins; zero or a negative value falls back to the middle plus
		// centerOffset.
		if (topOffset > 0)
		{
			centerY = topOffset;
		}
		else
		{
			centerY = height/2 + centerOffset;
		}
		
		float deltaX = width - centerX;
		float deltaY = height - centerY;
		// The radius is the distance from the center to the bottom-right corner. A 400x600 view
		// with centerOffset -56 gives center (200, 244) and radius sqrt(200² + 356²) = 408, so the
		// square is 816 pixels wide.
		int radius = (int)Math.sqrt(deltaX*deltaX + deltaY*deltaY);
		
		rays.layout(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		
		if (animationPending)
		{
			animationPending = false;
			if (rays == null || rays.getHeight() == 0)
			{
				// The image has no size yet, so the flag is restored and the next layout tries
				// again.
				animationPending = true;
				return;
			}
			// set center and start animation
			rays.setPivotX(rays.getWidth()/2);
			rays.setPivotY(rays.getHeight()/2);
			// Rotating to 360 over 20000 ms with a linear interpolator and restart gives one
			// steady full turn every 20 seconds.
			ObjectAnimator animator = ObjectAnimator.ofFloat(rays, View.ROTATION, 360);
			animator.setDuration(20000);
			animator.setInterpolator(new LinearInterpolator());
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setRepeatMode(ObjectAnimator.RESTART);
			animator.start();
		}
	}
	
}

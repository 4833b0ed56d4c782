/*
 * Draws the ImageView's image, then strokes a rectangle over the view's whole bounds in a settable
 * color. The view size is cached when layout reports it, and every constructor builds the paint,
 * so onDraw only reads state that is already prepared.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * A view that draw a border around an Image.
 */
public class BorderedImageView extends ImageView {

	private Paint borderPaint;
	private int borderWidth;
	/**
	 * Opaque default color; setting the color to 0 turns the border off in onDraw.
	 */
	private int borderColor = 0xFFFFEC8B;
	int width;
	int height;
	
	public BorderedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
	
	public BorderedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BorderedImageView(Context context) {
        super(context);
        initPaint();
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    // The border is skipped until onSizeChanged has stored a non-zero size.
	    if(borderColor!=0 && width != 0 && height != 0) {
	        canvas.drawRect(0, 0, width, height, borderPaint);
	    }
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    width = w;
	    height = h;
	}
	
	 /**
	  * Updates both the field onDraw checks and the paint it draws with, so the next draw pass
	  * uses the new color.
	  */
	 public void setBorderColor(int color) {
	    borderColor = color;
	    borderPaint.setColor(color);
	}

	/**
	 * Example: at density 1.5, 2dp is 3.0 px; adding 0.5 and truncating gives 3, so the stroke is
	 * 6 px wide.
	 */
	private void initPaint() {
	    // round to whole pixels; the stroke is doubled since half of it lies outside the view
        borderWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())+0.5f);
        
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);        
        borderPaint.setStrokeWidth(borderWidth*2);
        borderPaint.setColor(borderColor);
	}
}

/*
 * An ImageView that can show its image desaturated through a color filter, switchable in code or
 * through a data-binding attribute. Every constructor builds the bindable "grayScale" attribute
 * and a zero-saturation filter, and then applies the filter because the flag starts true. The
 * attribute's getter and setter work directly on the shared grayScale field, so bound changes and
 * setGrayScale write the same state.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

public class GrayScaleImageView extends ImageView implements IBindableView<GrayScaleImageView> {
	
	/**
	 * Starts true, so a new view draws in grayscale until it is switched off.
	 */
	boolean grayScale = true;

	private ViewAttribute<GrayScaleImageView, Boolean> grayScaleAttribute;
	
	ColorMatrixColorFilter grayFilter;

	public GrayScaleImageView(Context context) {
		super(context);
		grayScaleAttribute = new ViewAttribute<GrayScaleImageView, Boolean>(Boolean.class, this, "grayScale") {
			@Override
			public final Boolean get() {
				return grayScale;
			}

			@Override
			protected final void doSetAttributeValue(Object newValue) {				
				// The cast unboxes the value, so a null value throws NullPointerException.
				grayScale = (Boolean)newValue;
				
				if (grayScale) {
					setColorFilter(grayFilter);
				} else {
					setColorFilter(null);
				}
			}
		};
		
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 reduces each color to its gray value.
		colorMatrix.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(colorMatrix);
		
		if (grayScale) {
			setColorFilter(grayFilter);
		} else { 
			setColorFilter(null);
		}
		
	}
	public GrayScaleImageView(Context context, AttributeSet attrSet) {
		super(context, attrSet);	
		grayScaleAttribute = new ViewAttribute<GrayScaleImageView, Boolean>(Boolean.class, this, "grayScale") {
			@Override
			public final Boolean get() {
				return grayScale;
			}

			@Override
			protected final void doSetAttributeValue(Object newValue) {
				grayScale = (Boolean)newValue;
				
				if (grayScale) {
					setColorFilter(grayFilter);
				} else {
					setColorFilter(null);
				}
			}
		};
		
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(colorMatrix);
		
		if (grayScale) {
			setColorFilter(grayFilter);
		} else {
			setColorFilter(null);
		}
	}	
	public GrayScaleImageView(Context context, AttributeSet attrSet, int defStyle) {
		super(context, attrSet, defStyle);
		grayScaleAttribute = new ViewAttribute<GrayScaleImageView, Boolean>(Boolean.class, this, "grayScale") {
			@Override
			public final Boolean get() {
				return grayScale;
			}

			@Override
			protected final void doSetAttributeValue(Object newValue) {
				grayScale = (Boolean)newValue;
				
				if (grayScale) {
					setColorFilter(grayFilter);
				} else {
					setColorFilter(null);
				}
			}
		};
		
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(colorMatrix);
		
		if (grayScale) {
			setColorFilter(grayFilter);
		} else {
			setColorFilter(null);
		}
	}
		
	/**
	 * Only the id "grayScale" is recognised; every other id gets null.
	 */
	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(String attributeId) {		
		if ("grayScale".equals(attributeId))
			return grayScaleAttribute;
		
		return null;
	}
	
	/**
	 * Sets the field and the filter directly, without going through the binding attribute.
	 */
	public void setGrayScale(boolean grayScale) {
		this.grayScale = grayScale;

		if (grayScale) {
			setColorFilter(grayFilter);
		} else {
			setColorFilter(null);
		}
	}
}

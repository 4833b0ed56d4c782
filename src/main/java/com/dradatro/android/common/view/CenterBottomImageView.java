/*
 * Places the drawable through an image matrix that is recomputed on each frame change. The image
 * is scaled up only when the view is bigger than it in some direction, then centered horizontally
 * with its bottom edge on the view's bottom.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that crops the image to its bounds and aligns horizontally center and at the bottom.
 */
public class CenterBottomImageView extends ImageView {

    public CenterBottomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public CenterBottomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CenterBottomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        // The matrix only takes effect in MATRIX mode, so any other scale type set later skips the
        // custom placement.
        if (getScaleType() != ScaleType.MATRIX)
            return super.setFrame(l, t, r, b);

        float viewWidth = (float)(r - l);
        float viewHeight = (float)(b - t);

        Drawable drawable = getDrawable();
        if (drawable == null)
            return true;

        float imageWidth = (float)(drawable.getIntrinsicWidth());
        float imageHeight = (float)(drawable.getIntrinsicHeight());

        float width, height;

        float factor = 1.0f;
        // Example: a 400x300 view with a 200x200 image gives factors 2 and 1.5, and the larger
        // one, 2, makes the image cover both sides. A larger image keeps factor 1 and is only
        // cropped.
        if (viewWidth > imageWidth || viewHeight > imageHeight)
            factor = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);

        width = imageWidth * factor;
        height = imageHeight * factor;

        Matrix matrix = getImageMatrix();
        matrix.setScale(factor, factor, 0, 0);
        float translateX = (viewWidth - width) / 2;
        // This is negative when the scaled image is taller, so the excess is cut from the top: an
        // image 400 high in a 300 high view gives -100.
        float translateY = (viewHeight - height);
        matrix.postTranslate(translateX, translateY);
        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);
    }
}

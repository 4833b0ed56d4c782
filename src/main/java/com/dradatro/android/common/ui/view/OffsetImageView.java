/*
 * Places its drawable through an image matrix that updateMatrix rebuilds whenever an offset or the
 * view's frame changes. The matrix scales the image to the view's height and then translates it by
 * the offsets.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image fills the view height, keeps its aspect ratio and is shifted by an
 * offset: the login background that slides with the pages. Until an x offset is set, the image
 * is shifted left by the default offset.
 */
public class OffsetImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float defaultOffsetX;
    private float offsetX;
    private float offsetY;
    /**
     * Once setOffsetX has been called, defaultOffsetX no longer applies, even when the offset is
     * 0.
     */
    private boolean offsetXSet;

    public OffsetImageView(Context context) {
        this(context, null);
    }

    public OffsetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OffsetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the matrix scale type makes the view use the matrix set with setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setDefaultOffsetX(float defaultOffsetX) {
        this.defaultOffsetX = defaultOffsetX;
        updateMatrix();
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        offsetXSet = true;
        updateMatrix();
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Recomputed after every layout, because the scale depends on the view's height.
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Skipped before layout or without a sized drawable, because the division below needs a
        // positive intrinsic height.
        if (drawable == null || drawable.getIntrinsicHeight() <= 0 || getHeight() == 0) {
            return;
        }
        // For example, a 400 px high image in a 1000 px high view gives a scale of 2.5. The
        // translation is applied after scaling, so with a default offset of 100 the image moves
        // 100 view pixels left.
        float scale = (float) getHeight() / drawable.getIntrinsicHeight();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetXSet ? offsetX : -defaultOffsetX, -offsetY);
        setImageMatrix(matrix);
        invalidate();
    }
}

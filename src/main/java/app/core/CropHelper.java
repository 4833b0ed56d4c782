/*
 * Pairs one CropImageView with a Matrix owned by the helper; getMatrix returns that same instance
 * on every call, so whoever fills it changes it in place and gets no copy.
 */
package app.core;

import android.graphics.Matrix;

import com.dradatro.android.common.ui.view.cropimageview.CropImageView;

/**
 * Holds the image matrix a CropImageView fills in setFrame for its current drawable.
 */
public final class CropHelper {
    public final CropImageView view;
    /**
     * A matrix of its own: the view's image matrix is the one setImageMatrix compares against,
     * so changing that one in place would never count as a change.
     */
    private final Matrix matrix = new Matrix();

    CropHelper(CropImageView view) {
        this.view = view;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}

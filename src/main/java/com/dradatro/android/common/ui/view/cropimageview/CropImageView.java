/*
 * Image view that, when a crop mode is set, scales its drawable to cover the padded area and
 * shifts the overflowing axis into place, and can also size itself to a width/height ratio. The
 * constructors and image setters call initCropper, which switches to matrix scaling and builds a
 * CropHelper once a drawable exists. setFrame uses that helper on each frame change. onMeasure
 * passes the measured size to a RatioMeasurer only when both ratio attributes came from XML.
 */
package com.dradatro.android.common.ui.view.cropimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.CropHelper;
import app.core.CropHelperFactory;
import app.core.RatioMeasurer;
import com.dradatro.android.heartrate.R;

public class CropImageView extends ImageView {
    private CropHelper  cropHelper;
    /**
     * -1 means no crop mode, which leaves the image matrix untouched in setFrame; other values
     * pick the alignments in its two switches.
     */
    public int          cropMode    = -1;
    private boolean     croppingEnabled = true;
    private RatioMeasurer ratioHelper;
    private boolean     hasRatio;

    public CropImageView(Context context) {
        super(context);
        this.ratioHelper = new RatioMeasurer(this.getContext());
        this.initCropper();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.CropImageView);
        TypedArray rta = this.getContext().obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        this.cropMode = ta.getInt(R.styleable.CropImageView_civCropMode, -1);

        this.ratioHelper = new RatioMeasurer(this.getContext());

        // Both ratio attributes must be present; otherwise hasRatio stays false and onMeasure
        // keeps the plain ImageView size.
        if (rta != null && rta.hasValue(R.styleable.RatioImageView_rivWidthRatio) && rta.hasValue(R.styleable.RatioImageView_rivHeightRatio)) {
            this.hasRatio = true;
            this.ratioHelper.readAttributes(attrs, R.styleable.RatioImageView, R.styleable.RatioImageView_rivFixedDimension, R.styleable.RatioImageView_rivWidthRatio, R.styleable.RatioImageView_rivHeightRatio, R.styleable.RatioImageView_rivAddStatusBar);
            rta.recycle();
        }
        ta.recycle();
        this.initCropper();
    }

    public void setCropType(int type) {
        this.cropMode = type;
        this.setWillNotCacheDrawing(false);
        // The new layout pass calls setFrame, which rebuilds the matrix for the new mode.
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);

        // The helper stays null until a drawable has been set. That case, a missing drawable and
        // the layout editor all return the uncropped frame result.
        if (!this.isInEditMode() && this.cropHelper != null) {
            if (this.getDrawable() == null) {
                return changed;
            }

            CropHelper helper = this.cropHelper;
            int availableWidth = helper.view.getWidth() - helper.view.getPaddingLeft() - helper.view.getPaddingRight();
            int availableHeight = helper.view.getHeight() - helper.view.getPaddingTop() - helper.view.getPaddingBottom();
            int mode = helper.view.cropMode;
            if (mode != -1 && availableHeight > 0 && availableWidth > 0) {
                // Scale to cover the view, then align the overflowing axis according to the crop mode
                Matrix matrix = helper.getMatrix();
                Drawable drawable = helper.view.getDrawable();
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                float scaleY = (float) availableHeight / intrinsicHeight;
                float scaleX = (float) availableWidth / intrinsicWidth;
                // Taking the larger factor means one axis fits exactly and the other overflows.
                // Example: an area of 200x100 and an image of 100x100 give scaleX 2, scaleY 1 and
                // scale 2, so the image becomes 200x200 and widthFits is true.
                float scale = scaleX > scaleY ? scaleX : scaleY;
                matrix.setScale(scale, scale);
                boolean widthFits = scaleX > scaleY;

                float scaledWidth = intrinsicWidth * scale;
                float translateX = 0.0F;
                // Here the height fits and the width overflows. Modes 3, 4 and 5 pin the right
                // edge, 6 and 7 center, and any other mode pins the left edge. For an area 100
                // wide with the image scaled to 300 wide, mode 6 gives translateX -100.
                if (!widthFits) {
                    switch (mode) {
                        case 3:
                        case 4:
                        case 5:
                            translateX = availableWidth - scaledWidth;
                            break;
                        case 6:
                        case 7:
                            translateX = (availableWidth - scaledWidth) / 2.0F;
                            break;
                        default:
                            translateX = 0.0F;
                            break;
                    }
                }

                float scaledHeight = intrinsicHeight * scale;
                float translateY = 0.0F;
                // Here the width fits and the height overflows. Modes 1 and 4 center, 2, 5 and 7
                // pin the bottom, and any other mode pins the top. In the 200x100 example, mode 1
                // gives (100 - 200) / 2 = -50.
                if (widthFits) {
                    switch (mode) {
                        case 1:
                        case 4:
                            translateY = (availableHeight - scaledHeight) / 2.0F;
                            break;
                        case 2:
                        case 5:
                        case 7:
                            translateY = availableHeight - scaledHeight;
                            break;
                        default:
                            translateY = 0.0F;
                            break;
                    }
                }

                matrix.postTranslate(translateX, translateY);
                helper.view.setImageMatrix(matrix);
            }
        }
        return changed;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Each image setter rebuilds the helper so that setFrame works from the new drawable.
        this.initCropper();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.initCropper();
    }

    @Override
    public void setImageResource(int resid) {
        super.setImageResource(resid);
        this.initCropper();
    }

    private void initCropper() {
        // With cropping disabled, the scale type and any existing helper stay as they are. MATRIX
        // is needed for setImageMatrix in setFrame to take effect.
        if (this.croppingEnabled) {
            this.setScaleType(ScaleType.MATRIX);
            if (this.getDrawable() == null) {
                return;
            }

            new CropHelperFactory();
            this.cropHelper = CropHelperFactory.create(this);
        }
    }

    public void setCroppingEnabled(boolean enabled) {
        this.croppingEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.hasRatio) {
            this.ratioHelper.measure(this.getMeasuredWidth(), this.getMeasuredHeight());
            this.setMeasuredDimension(this.ratioHelper.measuredWidth, this.ratioHelper.measuredHeight);
        }
    }

    public void setRatio(float ratioX, float ratioY) {
        this.ratioHelper.widthRatio = ratioX;
        this.ratioHelper.heightRatio = ratioY;

        this.requestLayout();
    }
}

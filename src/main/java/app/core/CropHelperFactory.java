/*
 * The only public way to build a CropHelper, whose constructor is package-private; every call
 * makes a new helper.
 */
package app.core;

import com.dradatro.android.common.ui.view.cropimageview.CropImageView;

/**
 * Makes the CropHelper of a CropImageView.
 */
public final class CropHelperFactory {

    public static CropHelper create(CropImageView view) {
        return new CropHelper(view);
    }
}

/*
 * Glide target that puts a loaded Bitmap into its ImageView; any other resource type fails the
 * cast.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public final class BitmapTarget extends ImageViewTarget {
    @Override
    protected final void setResource(Object obj) {
        ((ImageView) this.view).setImageBitmap((Bitmap) obj);
    }

    public BitmapTarget(ImageView imageView) {
        super(imageView);
    }
}

/*
 * Glide target that sets a loaded Drawable on its ImageView; a resource of any other type fails
 * the cast in setResource.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public final class DrawableTarget extends ImageViewTarget {
    @Override
    protected final void setResource(Object obj) {
        ((ImageView) this.view).setImageDrawable((Drawable) obj);
    }

    public DrawableTarget(ImageView imageView) {
        super(imageView);
    }
}

/*
 * Shows Glide drawables in an ImageView and keeps them animating in step with the host lifecycle.
 * onResourceReady may wrap a still, near-square image shown in a near-square view, passes it to
 * the base target, remembers it, sets its loop count and starts it. onStart and onStop then
 * restart or stop that remembered drawable.
 */
package app.core;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public final class AnimatedDrawableTarget extends ImageViewTarget {
    private GlideDrawable drawable;
    /**
     * Every drawable gets -1 as its loop count, since nothing in this class changes the field.
     */
    private int loopCount = -1;

    @Override
    public final void onResourceReady(Object obj, GlideAnimation resourceListener) {
        GlideDrawable drawable = (GlideDrawable) obj;
        if (!drawable.isAnimated()) {
            float width = (float) ((ImageView) this.view).getWidth();
            float height = (float) ((ImageView) this.view).getHeight();
            float intrinsicWidth = (float) drawable.getIntrinsicWidth();
            float intrinsicHeight = (float) drawable.getIntrinsicHeight();
            // Both ratios must be within 0.05 of 1. For example, a 100x104 view (0.96) and a 50x50
            // image (1.0) qualify, so the image is squared to the view's width.
            if (Math.abs((width / height) - 1.0f) <= 0.05f && Math.abs((intrinsicWidth / intrinsicHeight) - 1.0f) <= 0.05f) {
                drawable = new SquaringDrawable(drawable, ((ImageView) this.view).getWidth());
            }
        }
        super.onResourceReady(drawable, resourceListener);
        this.drawable = drawable;
        drawable.setLoopCount(this.loopCount);
        drawable.start();
    }

    @Override
    protected final void setResource(Object obj) {
        ((ImageView) this.view).setImageDrawable((GlideDrawable) obj);
    }

    public AnimatedDrawableTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public final void onStart() {
        // The field stays null until the first resource arrives, so lifecycle calls made before
        // then do nothing.
        if (this.drawable != null) {
            this.drawable.start();
        }
    }

    @Override
    public final void onStop() {
        if (this.drawable != null) {
            this.drawable.stop();
        }
    }
}

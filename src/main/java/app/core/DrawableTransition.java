/*
 * Decides per resource whether to animate. If the target already shows a drawable, the old and new
 * drawables go into a cross-fading TransitionDrawable that this code sets itself; otherwise the
 * resource is handed to the default listener.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Cross-fades from the drawable the target shows to the new one; a target that shows none gets
 * the default animation instead.
 */
public final class DrawableTransition<T extends Drawable> implements ResourceListener<T> {
    private final ResourceListener<T> defaultAnimation;
    private final int duration;

    DrawableTransition(ResourceListener<T> defaultAnimation, int duration) {
        this.defaultAnimation = defaultAnimation;
        this.duration = duration;
    }

    @Override
    public boolean onResourceReady(T resource, DrawableTarget drawableHolder) {
        Drawable previous = drawableHolder.getDrawable();
        if (previous == null) {
            defaultAnimation.onResourceReady(resource, drawableHolder);
            // The default listener's result is dropped and false is returned, as EmptyRequests
            // does when the target is left to set the resource itself.
            return false;
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {previous, resource});
        transition.setCrossFadeEnabled(true);
        transition.startTransition(duration);
        drawableHolder.setDrawable(transition);
        return true;
    }
}

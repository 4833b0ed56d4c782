/*
 * Callback for a loaded resource of type R, given a target that exposes its drawable, its view and
 * a transition-drawable setter.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

public interface ResourceListener<R> {
    public interface DrawableTarget {
        Drawable getDrawable();
        void setDrawable(TransitionDrawable transitionDrawable);
        View getView();

    }
    boolean onResourceReady(R resource, DrawableTarget drawableHolder);

}

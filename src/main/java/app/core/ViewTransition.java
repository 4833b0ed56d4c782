/*
 * On each ready resource it clears any running animation and starts one newly built by the Source;
 * a target without a view is left alone.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts a freshly built animation on the target's view; the target still sets the resource.
 */
public final class ViewTransition<R> implements ResourceListener<R> {
    public interface Source {
        Animation build();
    }

    private final Source source;

    ViewTransition(Source source) {
        this.source = source;
    }

    @Override
    public boolean onResourceReady(R resource, DrawableTarget drawableHolder) {
        View view = drawableHolder.getView();
        if (view != null) {
            view.clearAnimation();
            // A new Animation on every call, because an Animation instance carries its own
            // progress.
            view.startAnimation(source.build());
        }
        return false;
    }
}

/*
 * Supplies listeners for drawable results: a skipped animation gets the listener from
 * EmptyRequests, and otherwise one of two cached DrawableTransition objects is returned. Each
 * transition wraps a 0-to-1 alpha fade from RequestProvider and a 300 ms duration. The
 * first-resource case and the later-resource case each keep their own instance, which is built on
 * first use and reused after that.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;

public final class DrawableCrossFadeFactory<T extends Drawable> implements ResultProvider<T> {
    private final RequestProvider<T> transitionFactory;
    private DrawableTransition<T> crossFadeTransition;
    private DrawableTransition<T> defaultTransition;
    private final int duration = 300;

    /**
     * Each call to build returns a new fade from fully transparent (alpha 0) to opaque (alpha 1)
     * that runs for 300 ms.
     */
    static final class AlphaFadeAnimationFactory implements ViewTransition.Source {
        private final int duration = 300;

        @Override
        public final AlphaAnimation build() {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(duration);
            return animation;
        }
    }

    public DrawableCrossFadeFactory() {
        this(new RequestProvider<T>(new AlphaFadeAnimationFactory()));
    }

    private DrawableCrossFadeFactory(RequestProvider<T> transitionFactory) {
        this.transitionFactory = transitionFactory;
    }

    @Override
    public final ResourceListener<T> build(boolean skipAnimation, boolean isFirstResource) {
        // skipAnimation is checked first, so it wins even when isFirstResource is also true.
        if (skipAnimation) {
            return EmptyRequests.build();
        } else if (isFirstResource) {
            // The transition is created lazily the first time a first resource asks for one, and
            // every later first-resource call returns the same object.
            if (crossFadeTransition == null) {
                this.crossFadeTransition = new DrawableTransition<>(this.transitionFactory.build(false, true), this.duration);
            }
            return this.crossFadeTransition;
        } else {
            if (this.defaultTransition == null) {
                this.defaultTransition = new DrawableTransition<>(this.transitionFactory.build(false, false), this.duration);
            }
            return this.defaultTransition;
        }
    }
}

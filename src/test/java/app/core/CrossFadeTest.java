/*
 * Drives DrawableCrossFadeFactory against a DrawableTarget stub whose shown drawable is a plain
 * field, separating its three outcomes. With nothing shown, the result is false and a view
 * animation runs. With a drawable shown, a TransitionDrawable from old to new is installed and the
 * result is true. With the first build argument true, the result is false and the target is left
 * alone.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossFadeTest {

    private final View view = new View(RuntimeEnvironment.getApplication());
    private Drawable shown;

    private final ResourceListener.DrawableTarget target = new ResourceListener.DrawableTarget() {
        @Override
        public Drawable getDrawable() {
            return shown;
        }

        @Override
        public void setDrawable(TransitionDrawable transitionDrawable) {
            shown = transitionDrawable;
        }

        @Override
        public View getView() {
            return view;
        }
    };

    @Test
    public void aNewImageFadesOverTheShownOneUnlessTheAnimationIsSkipped() {
        DrawableCrossFadeFactory<Drawable> factory = new DrawableCrossFadeFactory<>();
        Drawable old = new ColorDrawable(Color.RED);
        Drawable loaded = new ColorDrawable(Color.BLUE);

        // nothing shown yet: the first image fades in as a view animation, the target sets it
        assertFalse(factory.build(false, true).onResourceReady(loaded, target));
        assertNull(shown);
        assertTrue(view.getAnimation() != null);

        shown = old;
        // The return value says whether the animation put the drawable on the target: true here,
        // false in the other two cases.
        assertTrue(factory.build(false, true).onResourceReady(loaded, target));
        TransitionDrawable transition = (TransitionDrawable) shown;
        // Layer 0 is the old drawable and layer 1 the new one, so the transition fades from old to
        // loaded.
        assertSame(old, transition.getDrawable(0));
        assertSame(loaded, transition.getDrawable(1));

        shown = old;
        assertFalse(factory.build(true, true).onResourceReady(loaded, target));
        assertSame(old, shown);
    }
}

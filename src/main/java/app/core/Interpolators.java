/*
 * Keeps one FastOutSlowInInterpolator that every caller reuses instead of making one per
 * animation.
 */
package app.core;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/** The interpolator the app's animations share: the material standard curve. */
public final class Interpolators {
    private static final Interpolator DEFAULT = new FastOutSlowInInterpolator();

    public static Interpolator defaultInterpolator() {
        return DEFAULT;
    }
}

package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws nothing; used when no highlight is wanted.
 */
public final class NoOpHighlightDrawer implements OnboardingDrawer {
    @Override
    public final void draw(Canvas canvas, Paint paint, Paint paint2, int i, int i2, int i3, int i4, int i5, int i6) {
    }

    @Override
    public final void setScale(float f) {
    }
}

package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the dimmed overlay with a cut-out; setScale drives the animation.
 */
public interface OnboardingDrawer {
    void draw(Canvas canvas, Paint paint, Paint paint2, int i, int i2, int i3, int i4, int i5, int i6);

    void setScale(float f);
}

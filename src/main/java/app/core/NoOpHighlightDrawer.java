/*
 * Implements OnboardingDrawer with empty draw and setScale bodies, so using it leaves the canvas
 * untouched and ignores any scale.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class NoOpHighlightDrawer implements OnboardingDrawer {
    @Override
    public final void draw(Canvas canvas, Paint overlayPaint, Paint ringPaint, int centerX, int centerY, int canvasWidth, int canvasHeight, int padding, int strokeWidth) {
    }

    @Override
    public final void setScale(float scale) {
    }
}

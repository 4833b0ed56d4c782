/*
 * Contract for drawing an onboarding overlay and highlight on a canvas, where setScale stores a
 * factor that later draw calls use.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface OnboardingDrawer {
    void draw(Canvas canvas, Paint overlayPaint, Paint ringPaint, int centerX, int centerY, int canvasWidth, int canvasHeight, int padding, int strokeWidth);

    void setScale(float scale);
}

/*
 * Draws an onboarding highlight: a dimming overlay over the whole canvas with a circular hole cut
 * at the given centre. The hole's radius is half the target bounds' width plus padding, multiplied
 * by the factor stored through setScale. The ring around the hole is drawn only when that factor
 * is exactly 1.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class CircleHighlightDrawer implements OnboardingDrawer {
    private Paint clearPaint;
    /**
     * Recomputed at the start of every draw call, so it only holds the radius of the most recent
     * frame.
     */
    private float radius;
    /**
     * Only its left and right edges are read, to get the target's half width.
     */
    Rect rect;
    /**
     * Starts at 0, so the hole has zero radius until setScale is called.
     */
    private float scale;

    public CircleHighlightDrawer() {
        initPaint();
    }

    private CircleHighlightDrawer(Rect rect) {
        this.rect = rect;
        initPaint();
    }

    public CircleHighlightDrawer(ViewPosition viewPosition) {
        this(viewPosition.getBounds());
        initPaint();
    }

    private void initPaint() {
        // CLEAR punches a hole through the overlay, so the colour has no effect.
        this.clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clearPaint.setColor(Color.RED);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public final void draw(Canvas canvas, Paint overlayPaint, Paint ringPaint, int centerX, int centerY, int canvasWidth, int canvasHeight, int padding, int strokeWidth) {
        // Example: left 20 and right 120 give a half width of 50; padding 10 makes 60, and a scale
        // of 0.5 makes a radius of 30. The half width uses integer division, so a width of 101
        // also gives 50.
        this.radius = (((float) (padding + ((this.rect.right - this.rect.left) / 2))) * this.scale);
        // The overlay must be painted before the CLEAR circle, because CLEAR erases pixels that
        // are already on the canvas; in the reverse order the overlay would cover the hole.
        canvas.drawRect(0.0f, 0.0f, (float) canvasWidth, (float) canvasHeight, overlayPaint);
        canvas.drawCircle((float) centerX, (float) centerY, this.radius, this.clearPaint);
        // This is an exact float comparison, so any scale short of 1.0, such as 0.999, draws no
        // ring.
        if (this.scale == 1.0f) {
            // The arc's oval is enlarged by half the stroke width on each side, using integer
            // halving, so a stroke of 5 enlarges it by 2.
            canvas.drawArc(new RectF((((float) centerX) - this.radius) - ((float) (strokeWidth / 2)), (((float) centerY) - this.radius) - ((float) (strokeWidth / 2)), (((float) centerX) + this.radius) + ((float) (strokeWidth / 2)), (((float) centerY) + this.radius) + ((float) (strokeWidth / 2))), 0.0f, 360.0f, false, ringPaint);
        }
    }

    @Override
    public final void setScale(float scale) {
        this.scale = scale;
    }
}

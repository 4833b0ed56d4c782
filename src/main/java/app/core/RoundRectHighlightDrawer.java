/*
 * Draws an onboarding highlight: a dimming overlay with a rounded-rectangle hole around the target
 * and a rounded ring just outside it. The hole is sized from the target rect plus padding and
 * grows from the centre as the progress value set through setScale rises. At 0 every side is
 * pulled in by half the target size, so only the padding remains open; at 1 the hole equals the
 * target plus padding. In infinite mode, or when the width reaches the canvas width, only bands
 * above and below the target are darkened, and no hole or ring is drawn.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class RoundRectHighlightDrawer implements OnboardingDrawer {
    /**
     * Target bounds centred on the origin; draw shifts them by the centre point it is given.
     */
    private Rect bounds;
    private Paint clearPaint;
    /**
     * The hole edges of the last non-full-width draw.
     */
    private float top = 0.0f;
    private float bottom = 0.0f;
    private float left = 0.0f;
    private float right = 0.0f;
    private int halfStroke = 0;
    /**
     * Only affects the width chosen in the constructor.
     */
    private boolean infinite = false;
    private int width = 0;
    private int height = 0;
    private float radius = 0.0f;
    private float outerRadius = 0.0f;
    private float progress = 0.0f;

    public RoundRectHighlightDrawer(Rect rect, float radius, boolean infinite) {
        this.infinite = infinite;
        this.radius = radius;
        // The ring's corner radius is 1.5 times the hole's, so a radius of 8 gives the ring
        // corners of 12.
        this.outerRadius = radius * 1.5f;
        this.height = rect.height();
        if (infinite) {
            // Integer.MAX_VALUE guarantees that draw takes the full-width branch for any canvas.
            this.width = Integer.MAX_VALUE;
        } else {
            this.width = rect.width();
        }
        // Integer halving: a width of 101 gives -50..50, which loses a pixel.
        this.bounds = new Rect(-this.width / 2, -this.height / 2, this.width / 2, this.height / 2);
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        this.clearPaint = new Paint(1);
        this.clearPaint.setColor(Color.RED);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public final void draw(Canvas canvas, Paint overlayPaint, Paint ringPaint, int centerX, int centerY, int canvasWidth, int canvasHeight, int padding, int strokeWidth) {
        // Integer halving, so a stroke of 5 gives 2.
        this.halfStroke = strokeWidth / 2;
        // A highlight at least as wide as the canvas only masks the areas above and below it
        if (this.width >= canvasWidth) {
            // The bands use a quarter of the height (height >> 2). Example: a height of 40 gives
            // 10, so at progress 0 each band reaches 10 pixels further in than at 1, and the open
            // strip widens by 20 pixels as progress climbs. With infinite width the bands extend
            // to Integer.MAX_VALUE as a float.
            canvas.drawRect(0.0f, 0.0f, (float) this.width, (((float) (this.bounds.top + centerY - padding)) + (((float) (this.height >> 2)) * (1.0f - this.progress))) + 0.0f, overlayPaint);
            canvas.drawRect(0.0f, ((((float) (this.bounds.bottom + centerY + padding)) - (((float) (this.height >> 2)) * (1.0f - this.progress))) + 0.0f) + 0.0f, (float) this.width, (float) canvasHeight, overlayPaint);
            return;
        }
        // Example: width 100, centerX 200, padding 10 and progress 0.5 give left = -50 + 200 - 10
        // + 25 = 165 and right = 50 + 200 + 10 - 25 = 235.
        this.left = ((((float) (this.bounds.left + centerX)) - ((float) padding)) + (((float) (this.width / 2)) * (1.0f - this.progress))) + 0.0f;
        this.right = ((((float) (this.bounds.right + centerX)) + ((float) padding)) - (((float) (this.width / 2)) * (1.0f - this.progress))) + 0.0f;
        this.top = ((((float) (this.bounds.top + centerY)) - ((float) padding)) + (((float) (this.height / 2)) * (1.0f - this.progress))) + 0.0f;
        this.bottom = ((((float) (this.bounds.bottom + centerY)) + ((float) padding)) - (((float) (this.height / 2)) * (1.0f - this.progress))) + 0.0f;
        // The order matters: overlay first, then the CLEAR shape erases the hole from it, then the
        // ring is painted on top.
        canvas.drawRect(0.0f, 0.0f, (float) canvasWidth, (float) canvasHeight, overlayPaint);
        canvas.drawRoundRect(new RectF(this.left, this.top, this.right, this.bottom), this.radius, this.radius, this.clearPaint);
        // The ring's rect is the hole grown by half the stroke on every side, with the larger
        // outer corner radius.
        canvas.drawRoundRect(new RectF(this.left - ((float) this.halfStroke), this.top - ((float) this.halfStroke), this.right + ((float) this.halfStroke), this.bottom + ((float) this.halfStroke)), this.outerRadius, this.outerRadius, ringPaint);
    }

    @Override
    public final void setScale(float progress) {
        // The value is used as given, without clamping. For example, 1.2 pushes each side a tenth
        // of the target size beyond the padding.
        this.progress = progress;
    }
}

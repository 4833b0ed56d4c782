/*
 * Lets a custom view paint a drawable over its system window insets. The constructor reads the
 * drawable from the view's styled attributes and switches the view's drawing off. fitInsets stores
 * the insets and switches drawing on only when there is a drawable. The view's draw pass then
 * calls drawScrim to fill the four edge strips, which paints nothing until fitInsets has run.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import com.dradatro.android.heartrate.R;

/**
 * Keeps a layout's system window insets and paints its insetForeground drawable (the scrim)
 * over them, so the layout can draw behind the status bar.
 */
public final class ScrimInsetsHelper {
    public final Drawable insetForeground;
    public final Drawable.Callback drawableCallback;
    private final View view;
    private final Rect tempRect = new Rect();
    private Rect insets;

    public ScrimInsetsHelper(Context context, AttributeSet attrs, int defStyle, View view) {
        this.view = view;
        this.drawableCallback = view;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        insetForeground = a.getDrawable(R.styleable.ScrimInsetsView_insetForeground);
        a.recycle();
        // Drawing stays off until insets arrive, so the view skips onDraw while there is nothing
        // to paint.
        view.setWillNotDraw(true);
    }

    /**
     * Stores the insets and consumes them.
     */
    public boolean fitInsets(Rect insets) {
        // A copy, so later changes to the caller's Rect don't move the scrim.
        this.insets = new Rect(insets);
        view.setWillNotDraw(insetForeground == null);
        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    /**
     * Paints the scrim over the top, bottom, left and right insets.
     */
    public void drawScrim(Canvas canvas) {
        if (insets == null || insetForeground == null) {
            return;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        int saveCount = canvas.save();
        // Undoes the view's scroll offset, so the strips stay on the visible edges instead of
        // moving with scrolled content.
        canvas.translate(view.getScrollX(), view.getScrollY());
        drawPart(canvas, 0, 0, width, insets.top);
        drawPart(canvas, 0, height - insets.bottom, width, height);
        // The side strips span only between the top and bottom insets, so no corner is painted
        // twice; e.g. a 1080x1920 view with top 63 and bottom 126 gets side strips from y 63 to
        // 1794.
        drawPart(canvas, 0, insets.top, insets.left, height - insets.bottom);
        drawPart(canvas, width - insets.right, insets.top, width, height - insets.bottom);
        canvas.restoreToCount(saveCount);
    }

    private void drawPart(Canvas canvas, int left, int top, int right, int bottom) {
        tempRect.set(left, top, right, bottom);
        insetForeground.setBounds(tempRect);
        insetForeground.draw(canvas);
    }
}

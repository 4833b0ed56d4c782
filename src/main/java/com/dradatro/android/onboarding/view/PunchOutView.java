/*
 * Full-screen onboarding overlay. Without a target or drawer it paints a plain veil. With both, an
 * OnboardingDrawer paints the veil and ring around the target's centre, converted from screen to
 * view coordinates, inside an offscreen layer. setHighlight stores target, drawer and
 * click-through flag, then runs a 300 ms animator that drives the drawer's scale from 0 to 1 and
 * redraws each frame. onTouchEvent consumes every touch except, in click-through mode, those
 * inside the target bounds; those fall through and notify the listener on ACTION_DOWN.
 */
package com.dradatro.android.onboarding.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.OnboardingDrawer;
import app.core.ViewPosition;

/**
 * Dims the screen under the onboarding sheet and punches the highlight of the current anchor out of
 * it, growing it in through the drawer's scale. Touches on the dimmed area are held back; where the
 * highlight lets clicks through, a touch on it reaches the view below and is reported.
 */
public class PunchOutView extends View {

    public interface OnClickThroughListener {
        void onClickThrough();
    }

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * padding and strokeWidth are pixels from 8 dp and 2 dp. At density 2.5, padding is (int) 20.0
     * = 20 and strokeWidth is 5.
     */
    private final int padding;
    private final int strokeWidth;
    private ViewPosition target;
    private OnboardingDrawer drawer;
    private boolean clickThrough;
    private OnClickThroughListener onClickThroughListener;

    public PunchOutView(Context context) {
        this(context, null);
    }

    public PunchOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        padding = (int) (8 * density);
        strokeWidth = (int) (2 * density);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0xFFFFB300);
        // The view starts with the dark veil until setOverlayColorMode is called again.
        setOverlayColorMode(1);
    }

    /**
     * 0 dims with a light veil, 1 with a dark one.
     */
    public void setOverlayColorMode(int mode) {
        // Any mode other than 0 gives the dark veil. Both colours share the same top (alpha) byte,
        // so only the tint differs; invalidate() repaints with the new colour.
        overlayPaint.setColor(mode == 0 ? 0xB3FFFFFF : 0xB3000000);
        invalidate();
    }

    public void setOnClickThroughListener(OnClickThroughListener onClickThroughListener) {
        this.onClickThroughListener = onClickThroughListener;
    }

    /**
     * Moves the highlight without changing drawer, flag or animation and without invalidate(), so
     * the new position shows at the next redraw.
     */
    public void setTarget(ViewPosition target) {
        this.target = target;
    }

    public void setHighlight(ViewPosition target, final OnboardingDrawer drawer, boolean clickThrough) {
        this.target = target;
        this.drawer = drawer;
        this.clickThrough = clickThrough;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame pushes the current fraction into the drawer and repaints, so the
                // cut-out grows from nothing to full size over the 300 ms.
                drawer.setScale((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setHighlight has supplied both target and drawer, the whole view is veiled with
        // nothing cut out.
        if (target == null || drawer == null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        Rect bounds = target.getBounds();
        // The drawers clear their cut-out; a layer of its own keeps that from clearing the window.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // Target bounds are in screen coordinates; subtracting this view's screen origin gives the
        // centre in view coordinates. A bounds centre of (300, 900) with the view at (0, 75) draws
        // at (300, 825).
        drawer.draw(canvas, overlayPaint, ringPaint, bounds.centerX() - location[0], bounds.centerY() - location[1], getWidth(), getHeight(), padding, strokeWidth);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (target != null && clickThrough) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Event coordinates are view-relative, so the view's screen origin is added before
            // comparing with the screen-space bounds.
            if (target.getBounds().contains((int) event.getX() + location[0], (int) event.getY() + location[1])) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && onClickThroughListener != null) {
                    onClickThroughListener.onClickThrough();
                }
                // Not consumed: the touch goes on to the highlighted view below.
                return false;
            }
        }
        // Touches on the veil, and every touch when there is no target or no click-through, are
        // consumed so nothing below reacts.
        return true;
    }
}

/*
 * Draws an optional shadow drawable over its children along the top edge. onSizeChanged sizes it
 * to the full width and the drawable's own height, and draw fades it through a shadowAlpha value
 * between 0 and 1. setShadowVisible changes that value either at once or through a ValueAnimator,
 * and each change asks for a redraw on the next animation frame. Without a shadowDrawable
 * attribute the layout draws nothing of its own.
 */
package com.dradatro.android.common.ui.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.dradatro.android.heartrate.R;


/**
 * A FrameLayout that draws its shadowDrawable along its top edge, under the toolbar above it;
 * the shadow can be shown or hidden, with a fade when animated.
 */
public class DrawShadowFrameLayout extends FrameLayout {
    private final Drawable shadowDrawable;
    private float shadowAlpha = 1.0f;
    private ValueAnimator fadeAnimator;

    public DrawShadowFrameLayout(Context context) {
        this(context, null);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawShadowFrameLayout, defStyle, 0);
        shadowDrawable = a.getDrawable(R.styleable.DrawShadowFrameLayout_shadowDrawable);
        a.recycle();
        if (shadowDrawable != null) {
            // The callback lets the drawable invalidate this view when the drawable changes.
            shadowDrawable.setCallback(this);
        }
        // A ViewGroup skips its own drawing by default; drawing is switched on only when there is
        // a shadow to paint.
        setWillNotDraw(shadowDrawable == null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, w, shadowDrawable.getIntrinsicHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the shadow lies on top of them.
        super.draw(canvas);
        if (shadowDrawable != null && shadowAlpha > 0f) {
            // Alpha maps 0 to 1 onto 0 to 255; for example, 0.5 gives 127 because the cast
            // truncates 127.5.
            shadowDrawable.setAlpha((int) (255 * shadowAlpha));
            shadowDrawable.draw(canvas);
        }
    }

    public void setShadowVisible(boolean visible, boolean animate) {
        if (fadeAnimator != null) {
            // A running fade is stopped first, so two animators never write shadowAlpha at the
            // same time.
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        float target = visible ? 1.0f : 0.0f;
        if (animate && shadowDrawable != null) {
            // The fade starts from the current alpha, so reversing it halfway continues from there
            // instead of jumping.
            fadeAnimator = ValueAnimator.ofFloat(shadowAlpha, target);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    shadowAlpha = (Float) animation.getAnimatedValue();
                    ViewCompat.postInvalidateOnAnimation(DrawShadowFrameLayout.this);
                }
            });
            fadeAnimator.start();
        } else {
            // Without a drawable no animation is run, since nothing would be seen.
            shadowAlpha = target;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}

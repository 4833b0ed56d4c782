/*
 * Shows an animated ring by hosting a ProgressDrawable built from the colour and ring width read
 * from XML. The view registers itself as the drawable's callback and accepts it in verifyDrawable,
 * so invalidations raised by the drawable redraw this view. The drawable is started when the view
 * becomes visible, stopped otherwise, sized to the full view on each size change and drawn after
 * the view's own content.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.core.ProgressDrawable;
import com.dradatro.android.heartrate.R;

/**
 * A spinning Progress View.
 */
public class CircularProgressView extends View {

    private int progressColor = Color.GREEN;
    private int ringWidth = 10;

    private ProgressDrawable progressDrawable;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // extract XML attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView, defStyle, 0);
        progressColor = attributes.getColor(R.styleable.CircularProgressView_cpv_progressColor, progressColor);
        // The ring width is read in pixels and stays 10 when the attribute is absent.
        ringWidth = attributes.getDimensionPixelSize(R.styleable.CircularProgressView_cpv_ringWidth, ringWidth);
        attributes.recycle();

        progressDrawable = new ProgressDrawable(progressColor, ringWidth);
        progressDrawable.setCallback(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            progressDrawable.start();
        } else if (progressDrawable != null) {
            progressDrawable.stop();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        progressDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        progressDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the hosted drawable here lets its invalidateSelf calls reach this view and
        // trigger a redraw.
        return (who == progressDrawable) || super.verifyDrawable(who);
    }
}

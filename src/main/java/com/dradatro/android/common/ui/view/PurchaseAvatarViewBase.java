/*
 * Image view that draws a coloured circular border ring and a faint shadow ring over its image,
 * but only while a drawable is set. The constructor converts the dp widths to pixels and pads the
 * image inward to leave room for the border. onSizeChanged derives the circle centre and radii
 * from the width, and onDraw then uses those values.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import com.dradatro.android.heartrate.R;


public class PurchaseAvatarViewBase extends ImageView {

    /**
     * Values here are in dp; the constructor overwrites both with pixel values.
     */
    private float borderWidth = 8.0f;
    private float shadowWidth = 4.0f;

    private Paint borderPaint;
    private Paint shadowPaint;

    private float innerRadius;
    private float outerRadius;
    private float center;

    public PurchaseAvatarViewBase(Context context) {
        this(context, null);
    }

    public PurchaseAvatarViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchaseAvatarViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, res.getDisplayMetrics());
        shadowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shadowWidth, res.getDisplayMetrics());
        // Padding is one pixel less than the border, so the ring slightly overlaps the image edge.
        int shift = (int) (borderWidth - 1.f);
        setPadding(shift, shift, shift, shift); // to give space for border

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(getResources().getColor(R.color.primary_light));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0x14000000);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(shadowWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ( getDrawable() != null ) {
            // Example at density 2 and width 200: border 16, shadow 8, centre 100; the border ring
            // has radius 92 and stroke 15, covering 84.5 to 99.5, and the shadow ring has radius
            // 88 and stroke 8, covering 84 to 92.
            borderPaint.setStrokeWidth(borderWidth - 1.f);
            canvas.drawCircle(center, center, outerRadius - borderWidth, borderPaint);

            // Restores the full width so that the border paint keeps the stroke width the
            // constructor gave it.
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawCircle(center, center, innerRadius + shadowWidth/2, shadowPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the width is used, so the circles are centred as if the view were square; the shift
        // halves the width as an integer.
        center = w >> 1;
        innerRadius = center - borderWidth;
        outerRadius = center + borderWidth/2.f;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        ViewCompat.postInvalidateOnAnimation(this);
    }
}

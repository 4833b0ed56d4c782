/*
 * Draws a bitmap cropped to a circle. The bitmap is scaled to cover the view, wrapped in a
 * BitmapShader and painted with drawCircle, with an optional ring and a translucent overlay while
 * pressed. setImageDrawable keeps the bitmap and onSizeChanged stores the size; updateShader
 * rebuilds the shader once both are known, so either may come first. A drawable that is not a
 * bitmap leaves no shader, and then nothing is drawn.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Circular bitmap image.
 */
public class RoundedImageView extends ImageView
{
    protected Paint imagePaint;
    protected Paint borderPaint;
    protected Paint pressedPaint;
    protected boolean drawBorder = false;
    /**
     * Starts as dp and holds pixels after initPaints converts it; at density 2 the default becomes
     * 4.
     */
    protected float borderWidth = 2;
    /**
     * Half the view width, used as both the x and y of the circle center.
     */
    protected float circleCenter;

    protected Bitmap bitmap;
    private BitmapShader shader;
    private int viewWidth;
    private int viewHeight;
    /**
     * The last id set through setImageResource, reset to 0 whenever setImageDrawable runs.
     */
    private int imageResId;

    public RoundedImageView(Context context)
    {
        super(context);
        initPaints();
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints()
    {
        Resources res = getResources();

        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, res.getDisplayMetrics());

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White at alpha 0x55, about a third opaque.
        pressedPaint.setColor(0x55FFFFFF);
        pressedPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setImageResource(int resId)
    {
        // Repeating the current id, or passing 0 before any id was set, does nothing.
        if (imageResId == resId)
        {
            return;
        }
        this.setImageDrawable(getResources().getDrawable(resId));
        // The id is stored after setImageDrawable, because that call resets it to 0.
        this.imageResId = resId;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        this.imageResId = 0;
        if (drawable instanceof BitmapDrawable)
        {
            this.bitmap = ((BitmapDrawable) drawable).getBitmap();
            // updateShader draws from a scaled copy of this bitmap.
            this.updateShader();
        }
        else
        {
            this.shader = null;
            this.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (bitmap != null && shader != null)
        {

            // allow for showing a border or not
            float circleRadius = circleCenter - (drawBorder ? (int) borderWidth : 0) * 2;
            // Example: a width of 100 and a 4 px border give center 50, an image radius of 42 with
            // the border (50 without) and a borderRadius of 48.
            float borderRadius = circleCenter - ((int) borderWidth >> 1);

            // draw the circle image
            canvas.drawCircle(circleCenter, circleCenter, circleRadius, imagePaint);

            // draw the outer ring
            if (drawBorder)
            {
                // The 4 px stroke centered on radius 44 spans 42 to 46, so the ring starts at the
                // image edge.
                canvas.drawCircle(circleCenter, circleCenter, borderRadius - borderWidth, borderPaint);
            }

            if (isClickable() && isPressed())
            {
                // draw the pressed overlay
                canvas.drawCircle(circleCenter, circleCenter, circleRadius, pressedPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        this.circleCenter = viewWidth >> 1;
        this.updateShader();
    }

    private void updateShader()
    {
        if (this.bitmap == null || this.bitmap.getWidth() <= 0 || this.bitmap.getHeight() <= 0 || this.viewWidth <= 0 || this.viewHeight <= 0)
        {
            return;
        }

        int size = Math.max(this.viewWidth, this.viewHeight);
        // The bitmap is scaled to cover a square of the larger side. A 200x100 bitmap in a 100x100
        // view gives max(0.5, 1) = 1, so it stays 200x100 and is shifted left by 50 to
        // center-crop.
        float scale = Math.max((float) size / (float) this.bitmap.getWidth(), (float) size / (float) this.bitmap.getHeight());
        int imageWidth = (int) (scale * this.bitmap.getWidth());
        int imageHeight = (int) (scale * this.bitmap.getHeight());
        
        int translateX = (imageWidth - this.viewWidth) / 2;
        int translateY = (imageHeight - this.viewHeight) / 2;

        Matrix m = new Matrix();
        m.postTranslate(-translateX, -translateY);

        // CLAMP stretches the edge pixels over any area the scaled copy does not cover.
        this.shader = new BitmapShader(Bitmap.createScaledBitmap(this.bitmap, imageWidth, imageHeight, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.shader.setLocalMatrix(m);

        this.imagePaint.setShader(this.shader);
    }

    public void setDrawBorder(boolean draw)
    {
        drawBorder = draw;
        invalidate();
    }

    public void setBorderWidth(float dp)
    {
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int newBorderColor)
    {
        borderPaint.setColor(newBorderColor);
        invalidate();
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // Redraws on press changes so the pressed overlay appears and disappears.
        invalidate();
    }
}

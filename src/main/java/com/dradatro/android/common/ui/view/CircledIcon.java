/*
 * Draws a filled circle as wide as the view with a bitmap icon on top of it. The constructor reads
 * the circle colour, the cut-out flag, the icon tint and an icon size from XML, builds one paint
 * for each, and loads the icon through setIconResId. setIconResId decodes the icon, optionally
 * scales it and records its width. onSizeChanged turns the view width and that recorded width into
 * a centred square target rectangle, and onDraw paints the circle and then the bitmap into that
 * rectangle. iconBounds is rebuilt only on a size change, from the bitmapWidth known at that
 * moment.
 */
package com.dradatro.android.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dradatro.android.heartrate.R;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;


/**
 * A simple Image with a circular background..
 */
@SuppressLint("NewApi")
public class CircledIcon extends View {

    /**
     * -1 means no size was given; setIconResId scales the bitmap only when both values are
     * positive.
     */
    private int iconWidth = -1;
    private int iconHeight = -1;
    private Paint circlePaint;
    private Paint iconPaint;
    private Bitmap iconBitmap;
    private Rect iconBounds;
    private int viewSize;
    private int bitmapWidth;

    public CircledIcon(Context context) {
        this(context, null);
    }

    public CircledIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircledIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);

        // extract XML attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircledIcon, defStyle, 0);
        int iconResId = attributes.getResourceId(R.styleable.CircledIcon_ciSrc, 0);
        int circleColor = attributes.getColor(R.styleable.CircledIcon_ciCircleColor, Color.WHITE);
        boolean cutOut = attributes.getBoolean(R.styleable.CircledIcon_ciCutOut, true);
        int iconColor = attributes.getColor(R.styleable.CircledIcon_ciIconColor, Color.WHITE);
        iconWidth = (int) attributes.getDimension(R.styleable.CircledIcon_ciIconWidth, iconWidth);
        iconHeight = (int) attributes.getDimension(R.styleable.CircledIcon_ciIconWidth, iconHeight);
        attributes.recycle();

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With cut-out on, XOR clears the pixels where the opaque icon overlaps the circle, so the
        // icon shows as a hole. Otherwise the filter multiplies RGB by zero and adds iconColor,
        // turning every icon pixel into iconColor while keeping its alpha.
        if (cutOut) {
            iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        } else {
            iconPaint.setColorFilter(new LightingColorFilter(0xff000000, iconColor));
        }

        if (iconResId != 0) {
            setIconResId(iconResId);
        }

        // A software layer renders this view into its own off-screen bitmap, so XOR combines the
        // icon only with the circle drawn just before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // draw in a software layer
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setIconResId(int resId) {
        if (iconBitmap != null) {
            iconBitmap.recycle();
        }
        iconBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), resId);

        if (iconWidth > 0 && iconHeight > 0) {
            Bitmap tmp = iconBitmap;
            iconBitmap = Bitmap.createScaledBitmap(iconBitmap, iconWidth, iconHeight, false);
            // createScaledBitmap may hand back the source bitmap itself
            if (tmp != iconBitmap) {
                tmp.recycle();
            }
        }
        bitmapWidth = iconBitmap.getWidth();

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewSize = w; // width == height for this view
        int inset;
        // Example: a width of 100 and a bitmap of 40 give inset 30 and bounds 30..70. A bitmap of
        // 120 instead gives sqrt(5000) ≈ 70.7, inset 14 and bounds 14..86, a square whose diagonal
        // about equals the circle's diameter, so its corners stay inside.
        if (viewSize > bitmapWidth) {
            // non scaled: just center the bitmap in the circle
            inset = (viewSize - bitmapWidth) / 2;
        } else {
            // scaled: the bitmap must fit into the rectangle inside the square circle of radius = [viewSize/2] -> diagonal
            inset = (int) ((viewSize - Math.sqrt(viewSize * viewSize / 2)) / 2);
        }
        iconBounds = new Rect(inset, inset, viewSize - inset, viewSize - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(viewSize >> 1, viewSize >> 1, viewSize >> 1, circlePaint);
        if (iconBitmap != null && iconBounds != null) {
            canvas.drawBitmap(iconBitmap, null, iconBounds, iconPaint);
        }
    }
}

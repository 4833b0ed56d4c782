/*
 * Shows an integer as at least three centred digits. Leading zeros are drawn in the secondary
 * colour, transparent by default, and the digits from the first non-zero one onward use the main
 * colour. setValue splits the number into digits and totals their width, onMeasure sizes the view
 * from that width and a fixed digit height, and onDraw lays the digits out left to right. The
 * value can come from XML attributes, from setValue, or through the binding attribute
 * valueAttribute.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.core.TypefaceCache;

import com.dradatro.android.heartrate.R;
import gueei.binding.ViewAttribute;

import java.util.ArrayList;
import java.util.Collections;

public class BeatValueView extends View {

    private float textSize = 42.0F;
    /**
     * -16777216 is 0xFF000000, opaque black.
     */
    private int textColor = -16777216;
    private int secondaryColor = 0x00000000;
    int value = 0;
    private ArrayList<Integer> digits = new ArrayList();
    private TextPaint textPaint;
    private Paint secondaryPaint;
    private int textWidth = 0;
    private int textHeight = 0;

    public BeatValueView(Context context) {
        this(context, null);
    }

    public BeatValueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeatValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Indices 0 to 3 are positions in the BeatValueView styleable array: value, text size,
        // secondary colour and text colour. The finally block recycles the TypedArray even if a
        // read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeatValueView, defStyle, 0);
        try {
            value = a.getInt(0, value);
            textSize = (float) a.getDimensionPixelSize(1, (int) textSize);
            textColor = a.getColor(3, textColor);
            secondaryColor = a.getColor(2, secondaryColor);
        } finally {
            a.recycle();
        }

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        secondaryPaint = new Paint();
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setTextSize(textSize);
        secondaryPaint.setAntiAlias(true);

        // The layout editor keeps the default typeface.
        if (!isInEditMode()) {
            Typeface pulseFont = TypefaceCache.getTypeface(context, "fonts/Roboto-Regular.ttf");
            textPaint.setTypeface(pulseFont);
            secondaryPaint.setTypeface(pulseFont);
        }

        Rect rect = new Rect();
        // Measuring all ten digits gives one height for every value, so the height does not change
        // as digits change.
        textPaint.getTextBounds("0123456789", 0, 10, rect);
        textHeight = rect.height();

        setValue(value);
    }

    private ViewAttribute<BeatValueView, Integer> valueAttribute = new ViewAttribute(Integer.class, this, "value") {
        @Override
        protected void doSetAttributeValue(Object object) {
            // A null from the binding is ignored, and the current value is kept.
            if (object != null) {
                setValue((Integer) object);
            }
        }

        @Override
        public Object get() {
            return value;
        }
    };

    public void setValue(int value) {
        this.value = value;

        int v = value;
        this.digits.clear();
        this.textWidth = 0;

        // Digits come out least significant first and are then reversed, so 72 gives [2, 7], then
        // [7, 2], and is padded to [0, 7, 2]. Zero and negative values skip the loop and become
        // [0, 0, 0], while 1234 keeps all four digits.
        while (v > 0) {
            int digit = v % 10;
            this.digits.add(digit);
            v /= 10;
        }

        Collections.reverse(this.digits);

        while (this.digits.size() < 3) {
            this.digits.add(0, 0);
        }

        for (int textDigit : this.digits) {
            // The compound assignment truncates the running total to an int after each digit.
            this.textWidth += this.textPaint.measureText(textDigit + "");
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int extraWidth = getPaddingLeft() + this.textWidth + getPaddingRight();
        // Adds 4 px of height beyond the padding and the digit height.
        int extraHeight = getPaddingTop() + this.textHeight + getPaddingBottom() + 4;

        int width = resolveSize(extraWidth, widthMeasureSpec);
        int height = resolveSize(extraHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean foundFirstDigit = false;
        // Starts x so that the measured run of digits is centred, and draws on a baseline
        // textHeight below the top.
        int xPos = getWidth() / 2 - this.textWidth / 2;

        for (int i : digits) {
            // The flag switches on at the first non-zero digit and stays on, so an inner zero, as
            // in 105, uses the main paint. For the value 0 every digit uses the secondary paint.
            if (!foundFirstDigit && i > 0) {
                foundFirstDigit = true;
            }

            if (foundFirstDigit) {
                canvas.drawText(i + "", xPos, textHeight, this.textPaint);
            } else {
                canvas.drawText(i + "", xPos, textHeight, this.secondaryPaint);
            }
            xPos += this.textPaint.measureText(i + "");
        }
    }
}

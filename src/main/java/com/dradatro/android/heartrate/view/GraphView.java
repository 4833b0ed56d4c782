/*
 * Draws a bar chart of a series of readings, with three horizontal grid lines, their value labels
 * and an optional average line with a caption. setValues reverses the input and trims it at the
 * first zero. It then derives the value range and axis labels, and either sets the bars at once or
 * starts one staggered animator per bar that writes into barValues and redraws. onDraw reads
 * minValue, maxValue, axisLabels and barValues as setValues left them, and records the top and
 * bottom grid positions used to scale the bars and the average line. No grid or bars are drawn
 * until setValues has run at least once, since barValues is only created there.
 */
package com.dradatro.android.heartrate.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cardiio.cardiio.iphone.R;

public class GraphView extends View {
    /**
     * These colors are static, so every instance shares them and each constructor run outside edit
     * mode overwrites them for all instances.
     */
    private static int primaryColor;
    private static int lightGreyColor = Color.GRAY;
    private static int axisLabelColor = Color.GRAY;
    private static int valueLabelColor = Color.GRAY;

    /**
     * Three labels, top to bottom: maximum, midpoint and lower bound; rebuilt by updateAxisLabels.
     */
    private String[] axisLabels;
    private int smallTextSize, largeTextSize, centerTextSize;
    private Paint leftLabelPaint = new Paint();
    private Paint gridPaint = new Paint();
    private Paint averageTextPaint = new Paint();

    /**
     * Pixel positions of the top and bottom grid lines, recorded by onDraw and used in the same
     * pass to scale the average line and the bars.
     */
    private float topY, bottomY;
    /**
     * Range mapped onto the grid, set by setValues; minValue is the baseline the bars grow from,
     * not the smallest reading.
     */
    private float minValue, maxValue;

    private Paint valueLabelPaint = new Paint();
    private Paint minLabelPaint = new Paint();
    private Paint centerLabelPaint = new Paint();
    private Paint lowerRightLabelPaint = new Paint();
    private Paint maxLabelPaint = new Paint();
    private Paint centerSmallLabelPaint = new Paint();

    private Paint barPaint = new Paint();
    private Paint averageLinePaint;
    private int barSpacing = 0;
    private float barStrokeWidth;
    private int leftMargin;
    private int plotLeft;
    private int labelOffset;
    private int average;
    private String averageText;
    private String historyAvgLabel;
    private int barOffset;

    private float[] animatedValues;
    /**
     * Extra margin taken off a positive lower bound, so the smallest reading ends two units above
     * minValue instead of one.
     */
    private static float gapStep = 1f;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each size is a dp amount multiplied by display density and truncated to int; at density
        // 2 the text is 28 px and leftMargin is 50 px.
        this.largeTextSize = (int) (14 * context.getResources().getDisplayMetrics().density);
        this.centerTextSize = (int) (14 * context.getResources().getDisplayMetrics().density);
        this.smallTextSize = (int) (14 * context.getResources().getDisplayMetrics().density);
        this.barStrokeWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
        this.leftMargin = (int) (25 * context.getResources().getDisplayMetrics().density);
        this.plotLeft = leftMargin;
        this.labelOffset = (int) (10 * context.getResources().getDisplayMetrics().density);
        this.barOffset = (int) (15 * getContext().getResources().getDisplayMetrics().density);
        this.barSpacing = (int) (15 * getContext().getResources().getDisplayMetrics().density);

        // In the layout editor no resources are read, so the paints keep their Paint defaults.
        if (!isInEditMode()) {
            historyAvgLabel = getContext().getString(R.string.history_avg);

            primaryColor = getResources().getColor(R.color.primary);
            // The chained assignment gives all three grey fields the same resource color.
            lightGreyColor = axisLabelColor = valueLabelColor = getContext().getResources().getColor(R.color.light_grey);

            leftLabelPaint.setAntiAlias(true);
            leftLabelPaint.setTextAlign(Align.LEFT);
            leftLabelPaint.setTextSize(largeTextSize);
            leftLabelPaint.setColor(lightGreyColor);

            gridPaint.setAntiAlias(true);
            gridPaint.setTextSize(smallTextSize);
            gridPaint.setColor(lightGreyColor);

            averageTextPaint.setAntiAlias(true);
            averageTextPaint.setTextAlign(Align.LEFT);
            averageTextPaint.setTextSize(smallTextSize);
            averageTextPaint.setColor(getResources().getColor(R.color.beat_signal));

            valueLabelPaint.setAntiAlias(true);
            valueLabelPaint.setTextAlign(Align.RIGHT);
            valueLabelPaint.setTextSize(largeTextSize);
            valueLabelPaint.setColor(lightGreyColor);

            minLabelPaint.setAntiAlias(true);
            minLabelPaint.setTextAlign(Align.LEFT);
            minLabelPaint.setTextSize(smallTextSize);
            minLabelPaint.setColor(lightGreyColor);

            centerLabelPaint.setAntiAlias(true);
            centerLabelPaint.setTextAlign(Align.CENTER);
            centerLabelPaint.setTextSize(largeTextSize);
            centerLabelPaint.setColor(axisLabelColor);

            lowerRightLabelPaint.setAntiAlias(true);
            lowerRightLabelPaint.setTextAlign(Align.RIGHT);
            lowerRightLabelPaint.setTextSize(smallTextSize);
            lowerRightLabelPaint.setColor(axisLabelColor);

            maxLabelPaint.setAntiAlias(true);
            maxLabelPaint.setTextAlign(Align.LEFT);
            maxLabelPaint.setTextSize(largeTextSize);
            maxLabelPaint.setColor(valueLabelColor);

            centerSmallLabelPaint.setAntiAlias(true);
            centerSmallLabelPaint.setTextAlign(Align.CENTER);
            centerSmallLabelPaint.setTextSize(centerTextSize);
            centerSmallLabelPaint.setColor(valueLabelColor);

            barPaint.setAntiAlias(true);
            barPaint.setColor(primaryColor);
            barPaint.setStrokeWidth(barStrokeWidth);
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // The average line's stroke width and miter are both 1 dp converted to pixels.
            final float SCALE = getResources().getDisplayMetrics().density;
            averageLinePaint = new Paint();
            averageLinePaint.setColor(getResources().getColor(R.color.beat_signal));
            averageLinePaint.setStyle(Paint.Style.STROKE);
            final float miterFactor = 1.0f;
            final float strokeWidth = 1.0f;
            averageLinePaint.setStrokeWidth(strokeWidth * SCALE);
            averageLinePaint.setStrokeMiter(miterFactor * SCALE);
            averageLinePaint.setStrokeCap(Paint.Cap.ROUND);
            averageLinePaint.setStrokeJoin(Paint.Join.ROUND);
            averageLinePaint.setAntiAlias(true);
            averageLinePaint.setDither(true);
            // Alpha 230 of 255 makes the average line slightly translucent.
            averageLinePaint.setAlpha(230);

            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
    }

    public void setXMax(float value) {
        setXMax(value, true);
    }

    public void setXMax(float value, boolean animate) {
        float[] range = {1f, value};
        ValueMode mode = ValueMode.DEFAULT;
        // Labels are rebuilt from the minValue and maxValue left by the last setValues call.
        updateAxisLabels();
    }

    public void setValues(int totalPoints, float[] values, boolean animate) {
        setValues(totalPoints, values, ValueMode.DEFAULT, animate);
    }

    private ValueMode valueMode;
    float[] barValues = null;
    private float[] targetValues = null;

    /**
     * Only ADD changes the result in setValues, where it pins the lower bound at 0; DEFAULT and
     * IGNORE derive the bound from the data.
     */
    public static enum ValueMode {
        DEFAULT, IGNORE, ADD
    }

    /**
     * Requires a non-null values array; the method is synchronized, but onDraw does not take this
     * lock.
     */
    public synchronized void setValues(int totalPoints, float[] values, ValueMode valueMode, boolean animate) {
        float[] tempValues = new float[values.length];
        float[] sortedValues = new float[values.length];
        float sum = 0;
        float countValidValues = 0;
        // Reverses the input into tempValues and averages only positive readings; for example,
        // values {70, 0, 80, 90} give tempValues {90, 80, 0, 70} and a sum of 240 over 3 readings,
        // so the average is 80.
        for (int i = 0; i < values.length; i++) {
            if (values[i] > 0f) {
                sum += values[i];
                countValidValues++;
            }
            tempValues[values.length - 1 - i] = values[i];
        }
        // With no positive reading this is 0f/0f, which is NaN, and the int cast turns it into 0;
        // an average of 0 hides the average line in onDraw.
        average = (int) (sum / countValidValues);
        averageText = String.valueOf(average);

        // Finds the highest index in tempValues holding 0, which is the first zero in input order;
        // index 0 is never examined, so a zero only in the last input slot does not trim anything.
        int nullsIndex = 0;
        for (int i = tempValues.length - 1; i > 0; i--) {
            if (tempValues[i] == 0) {
                nullsIndex = i;
                break;
            }
        }
        int sortedIndex = 0;
        if (nullsIndex != 0) {
            // In the example nullsIndex is 2, so only tempValues[3] = 70 is copied, giving
            // sortedValues {70, 0, 0, 0}; the array keeps the full input length and the uncopied
            // slots stay 0.
            sortedIndex = nullsIndex + 1;
            System.arraycopy(tempValues, sortedIndex, sortedValues, 0, tempValues.length - sortedIndex);
        } else {
            // Without a qualifying zero the reversed array itself is used.
            sortedValues = tempValues;
        }

        float maxVal = 0;
        if (sortedValues.length == 0) {
            maxVal = 0;
        } else {
            // Starting from Integer.MIN_VALUE means the first element always replaces it.
            maxVal = Integer.MIN_VALUE;
            for (int i = 0; i < sortedValues.length; i++) {
                if (sortedValues[i] > maxVal) {
                    maxVal = sortedValues[i];
                }
            }
        }
        maxValue = maxVal;

        // the mode passed to this call decides the lower bound
        float minVal = 0;
        if (sortedValues.length == 0 || valueMode == ValueMode.ADD) {
            minVal = 0;
        } else {
            minVal = Integer.MAX_VALUE;
            for (int i = 0; i < sortedValues.length; i++) {
                // Minimum ignores zeros and negatives; if none are positive it falls back to 0.
                if (sortedValues[i] < minVal && sortedValues[i] > 0f && sortedValues[i] > 0) {
                    minVal = sortedValues[i];
                }
            }
            if (minVal == Integer.MAX_VALUE) {
                minVal = 0;
            }
        }
        // Readings from 60 to 90 give minVal 60 and minValue 59 here, then 58 after the gap step
        // below, so the axis spans 58 to 90; in ADD mode minVal 0 becomes -1.
        minValue = minVal - 1;

        if (maxValue != minValue) {
            if (minValue > 0) {
                minValue = minValue - gapStep;
            }
            // Negative bounds, such as the -1 from ADD mode or an all-zero series, are clamped to
            // 0.
            if (minValue < 0) {
                minValue = 0;
            }
        } else {
            minValue = 0;
        }

        // Arrays are resized whenever the number of bars changes.
        if (barValues == null || barValues.length != sortedValues.length) {
            barValues = new float[sortedValues.length];
            targetValues = new float[sortedValues.length];
            animatedValues = new float[sortedValues.length];
        }

        for (int i = 0; i < animatedValues.length; i++) {
            if (animatedValues[i] > maxValue) {
                animatedValues[i] = maxValue;
            } else if (animatedValues[i] < minValue) {
                animatedValues[i] = minValue;
            }
        }
        // targetValues now shares the sortedValues array; each animator takes its end value from
        // it when it is created.
        targetValues = sortedValues;
        // Every call restarts the animation from the lower bound, so the clamping loop above has
        // no lasting effect; without animation bars are set to their values directly.
        animatedValues = new float[sortedValues.length];
        for (int i = 0; i < animatedValues.length; i++) {
            animatedValues[i] = minValue;
            barValues[i] = animate ? minValue : sortedValues[i];
        }

        // Stored for reference; the bounds above use the mode passed to this call.
        this.valueMode = valueMode;
        // Labels and a redraw come before any animator starts, so the first frame shows the new
        // axis with bars at the baseline, or at their final heights when animate is false.
        updateAxisLabels();
        invalidate();
        if (animate) {
            if (animatedValues != null && targetValues != null && barValues != null) {
                for (int i = 0; i < animatedValues.length; i++) {
                    // Only bars above the baseline animate; the others stay at minValue and onDraw
                    // skips them.
                    if (targetValues[i] > animatedValues[i]) {
                        final int index = i;
                        final float[] bars = barValues;
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(animatedValues[i], targetValues[i]);
                        // Bar i starts i × 125 ms after start and grows for 250 ms, so with 8 bars
                        // the last one finishes at 7 × 125 + 250 = 1125 ms.
                        valueAnimator.setStartDelay(index * 125);
                        valueAnimator.setDuration(250);
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Animator callbacks write straight into the bar array that was
                                // current when they were started.
                                bars[index] = (Float) animation.getAnimatedValue();
                                invalidate();
                            }
                        });
                        valueAnimator.start();
                    }
                }
            }
        }
    }

    /**
     * Builds three labels from top to bottom, each truncated to int; a range of 58 to 90 gives a
     * step of 16 and the labels {"90", "74", "58"}.
     */
    private void updateAxisLabels() {
        int labelCount = 3;
        axisLabels = new String[labelCount];
        float stepX = (maxValue - minValue) / 2;
        for (int i = labelCount - 1, j = 0; i >= 0; i--, j++) {
            axisLabels[i] = String.format("%d", (int) (minValue + j * stepX));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Grid lines run from plotLeft (one margin) to the width minus two margins, bar slots are
        // sized from the width minus four margins, and plotTop reuses leftMargin as the top inset.
        float plotRight = getWidth() - (leftMargin * 2);
        float plotTop = leftMargin;
        float plotWidth = getWidth() - (leftMargin * 4);

        if (axisLabels == null || barValues == null) {
            return;
        }
        // The height is split in three, so lines sit at plotTop, plotTop + h/3 and plotTop + 2h/3;
        // with a height of 600 and plotTop 50 they fall at 50, 250 and 450, which become topY and
        // bottomY.
        float axisInterval = (float) getHeight() / axisLabels.length;
        for (int i = 0; i < axisLabels.length; i++) {
            float y = plotTop + i * axisInterval;
            if (i == 0) {
                topY = y;
            } else if (i == axisLabels.length - 1) {
                bottomY = y;
            }
            canvas.drawLine(plotLeft, y, plotRight, y, gridPaint);
        }

        // The average line is drawn only when the average is non-zero, the lower bound is not 0,
        // and the average lies strictly between minValue + 1 and maxValue.
        if (average != 0 && minValue != 0f) {
            if (!(average >= maxValue) && !(average - 1 <= minValue)) {
                float lineYFactor = (bottomY - topY) / (maxValue - minValue);
                float startX = plotLeft;
                float stopX = getWidth() - (leftMargin * 2);
                // With topY 50, bottomY 450 and a range of 58 to 90 the factor is 400 / 32 = 12.5,
                // so an average of 74 lands at 450 − 16 × 12.5 = 250, on the middle line.
                float y = bottomY - (average - minValue) * lineYFactor;
                canvas.drawLine(startX, y, stopX, y, averageLinePaint);

                // The caption starts labelOffset to the right of the grid's right end, with the
                // label on the line and the number one small text size below it.
                float textX = getWidth() - (leftMargin * 2) + labelOffset;
                float textY = y;
                canvas.drawText(historyAvgLabel, textX, textY, averageTextPaint);
                float textY2 = textY + smallTextSize;
                canvas.drawText(averageText, textX, textY2, averageTextPaint);
            }
        }
        for (int i = 0; i < axisLabels.length; i++) {
            float y = plotTop + i * axisInterval;
            // Each label sits 8 px above its grid line.
            canvas.drawText(axisLabels[i], plotLeft, y - 8, gridPaint);
        }
        // Each slot is plotWidth / n wide and the bar fills it minus barSpacing; a plotWidth of
        // 400 with 4 bars and 30 px spacing gives 70 px bars.
        float barWidth = plotWidth / barValues.length - barSpacing;
        float halfBarWidth = barWidth / 2;

        float lineFactor = (bottomY - topY) / (maxValue - minValue);
        for (int i = 0; i < barValues.length; i++) {
            // Bars at or below the baseline are not drawn, which covers bars not yet animated and
            // the zero-filled trailing slots.
            if (barValues[i] <= minValue) continue;
            // The slot start is offset by plotLeft + plotTop + barOffset, then shifted left by
            // half a bar width.
            float left = (barWidth + barSpacing) * i + plotLeft + plotTop;
            left += barOffset - halfBarWidth;
            float right = left + barWidth;
            // The bar uses the same scale as the average line, and its bottom stops one pixel
            // above the bottom grid line.
            float top = bottomY - (barValues[i] - minValue) * lineFactor;
            float bottom = bottomY - 1;
            canvas.drawRect(left, top, right, bottom, barPaint);
        }
    }
}

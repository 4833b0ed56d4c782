/*
 * Holds the scale views shared by the detail fragments. Subclasses call bindViews first, then pass
 * the four-entry range to updateScaleLabels and the result of computeFraction to slideIndicator or
 * fadeSlideIndicator. The indicator's position comes from the scale's laid-out left edge and
 * width, so it is only correct once layout has run.
 */
package app.core;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.view.BeatValueView;

/**
 * Base of the detail screen's view and edit fragments: the bpm value on its type's scale, the four
 * scale labels and the indicator that slides along the scale to the value.
 */
public class MeasurementViewBase extends Fragment {

    /** The bpm value; bpmValueView is the same view under its other name. */
    protected BeatValueView bpmView;
    protected BeatValueView bpmValueView;
    protected View bpmIndicator;
    protected View scaleView;
    protected TextView[] scaleLabels;

    /**
     * Finds the scale views shared by both fragments' layouts.
     */
    protected void bindViews(View view) {
        bpmView = (BeatValueView) view.findViewById(R.id.measurement_bpm);
        // Both fields point to the same view, so a subclass using either name changes the same
        // object.
        bpmValueView = bpmView;
        bpmIndicator = view.findViewById(R.id.measurement_bpm_indicator);
        scaleView = view.findViewById(R.id.measurement_scale);
        // The labels are in the order of the range's indices 0 to 3: min, one third, two thirds,
        // max.
        scaleLabels = new TextView[]{
                (TextView) view.findViewById(R.id.measurement_scale_label_min),
                (TextView) view.findViewById(R.id.measurement_scale_label_one_third),
                (TextView) view.findViewById(R.id.measurement_scale_label_two_third),
                (TextView) view.findViewById(R.id.measurement_scale_label_max)};
    }

    /**
     * Shows the range {min, oneThird, twoThird, max} of SessionDataManager.getScaleRange.
     */
    protected void updateScaleLabels(int[] range) {
        // The range needs at least as many entries as there are labels (four); a shorter array
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < scaleLabels.length; i++) {
            scaleLabels[i].setText(String.valueOf(range[i]));
        }
    }

    /**
     * Where bpm lies between the scale's ends, from 0 to 1; values outside the range pin to an end.
     */
    protected float computeFraction(int bpm, int[] range) {
        // Example with range {40, ..., 200}: bpm 30 clamps to 40 and gives 0; bpm 120 gives
        // (120-40)/(200-40) = 0.5.
        int clamped = Math.max(range[0], Math.min(range[3], bpm));
        return (float) (clamped - range[0]) / (float) (range[3] - range[0]);
    }

    /**
     * Moves the indicator to the fraction of the scale's width, centred on that point.
     */
    protected void slideIndicator(float fraction) {
        // Centres the indicator on the point: with left 20, width 200, fraction 0.5 and an
        // indicator 10 wide, x = 20 + 100 - 5 = 115.
        float x = scaleView.getLeft() + fraction * scaleView.getWidth() - bpmIndicator.getWidth() / 2f;
        bpmIndicator.animate().x(x).setDuration(300L);
    }

    /**
     * Shows the hidden indicator at the scale's start, fades it in and slides it to the fraction.
     */
    protected void fadeSlideIndicator(float fraction) {
        // Starts at fraction 0 so the slide runs from the scale's start. animate() returns the
        // same animator as in slideIndicator, so the fade and the slide run together over 300 ms.
        bpmIndicator.setX(scaleView.getLeft() - bpmIndicator.getWidth() / 2f);
        bpmIndicator.setAlpha(0f);
        bpmIndicator.setVisibility(View.VISIBLE);
        bpmIndicator.animate().alpha(1f).setDuration(300L);
        slideIndicator(fraction);
    }
}

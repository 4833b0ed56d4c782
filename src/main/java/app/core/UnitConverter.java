package app.core;

import android.support.v4.app.FragmentActivity;
import com.dradatro.android.heartrate.R;

public final class UnitConverter {
    /**
     * Converts value between the unit codes fromUnit and toUnit; an unknown target under a known
     * source returns value unchanged, and an unknown source returns 0.
     */
    public static final float convert(double value, int fromUnit, int toUnit) {
        switch (fromUnit) {
            case 1:
                switch (toUnit) {
                    case 2:
                        // A zero speed returns 0 instead of dividing by zero; 60 / (3.6 × value)
                        // takes the value scaled by 3.6 down to a per-minute pace.
                        return value != 0.0d ? (float) (60.0d / (((double) 3.6f) * value)) : 0.0f;
                    case 3:
                        return (float) (((double) 3.6f) * value);
                    case 9:
                        // Goes through code 3 and then divides by 1.609344; for value = 10:
                        // 10 × 3.6 = 36, and 36 / 1.609344 ≈ 22.37.
                        return convert(value, 1, 3) / 1.609344f;
                    default:
                        return (float) value;
                }
            case 3:
                switch (toUnit) {
                    case 1:
                        return (float) (value / ((double) 3.6f));
                    case 2:
                        // Unlike case 1, a zero value is not guarded here, so it gives Infinity
                        // after the cast.
                        return (float) (60.0d / value);
                    default:
                        return (float) value;
                }
            case 4:
                switch (toUnit) {
                    case 5:
                        return (float) (value / 1000.0d);
                    case 8:
                        return (float) ((((double) 0.001f) * value) / ((double) 1.609344f));
                    case 10:
                        return (float) (value * ((double) 3.28084f));
                    default:
                        return (float) value;
                }
            case 5:
                switch (toUnit) {
                    case 4:
                        return (float) (1000.0d * value);
                    case 8:
                        return (float) (value / ((double) 1.609344f));
                    default:
                        return (float) value;
                }
            case 8:
                switch (toUnit) {
                    case 4:
                        return (float) ((((double) 1.609344f) * value) * 1000.0d);
                    case 5:
                        return (float) (((double) 1.609344f) * value);
                    default:
                        return (float) value;
                }
            // Codes 6 and 7 return value when the target does not match; code 10 falls through and
            // ends at 0.
            case 6:
                switch (toUnit) {
                    case 7:
                        // (value − 32) × 5 / 9; for value = 212 this gives 100.
                        return (float) (((value - 32.0d) * 5.0d) / 9.0d);
                    default:
                        return (float) value;
                }
            case 7:
                switch (toUnit) {
                    case 6:
                        return (float) (((9.0d * value) / 5.0d) + 32.0d);
                    default:
                        return (float) value;
                }
            case 10:
                switch (toUnit) {
                    case 8:
                        return (float) (value * 0.00018939393339678645d);
                    default:
                        break;
                }
                // falls through
            default:
                return 0.0f;
        }
    }

    public static String formatWeight(FragmentActivity fragmentActivity, float weight, boolean kilograms) {
        return kilograms ? String.format("%.1f %s", new Object[]{Float.valueOf(weight), fragmentActivity.getString(R.string.kg_short)}) : String.format("%.1f %s", new Object[]{Float.valueOf(weight), fragmentActivity.getString(R.string.lb_short)});
    }
}

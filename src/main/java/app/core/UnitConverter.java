package app.core;

import android.support.v4.app.FragmentActivity;
import com.dradatro.android.heartrate.R;

public final class UnitConverter {
    /**
     * Converts d between the unit codes i and i2; an unknown target under a known source returns d
     * unchanged, and an unknown source returns 0.
     */
    public static final float convert(double d, int i, int i2) {
        switch (i) {
            case 1:
                switch (i2) {
                    case 2:
                        // A zero speed returns 0 instead of dividing by zero; 60 / (3.6 × d) takes
                        // the value scaled by 3.6 down to a per-minute pace.
                        return d != 0.0d ? (float) (60.0d / (((double) 3.6f) * d)) : 0.0f;
                    case 3:
                        return (float) (((double) 3.6f) * d);
                    case 9:
                        // Goes through code 3 and then divides by 1.609344; for d = 10: 10 × 3.6 =
                        // 36, and 36 / 1.609344 ≈ 22.37.
                        return convert(d, 1, 3) / 1.609344f;
                    default:
                        return (float) d;
                }
            case 3:
                switch (i2) {
                    case 1:
                        return (float) (d / ((double) 3.6f));
                    case 2:
                        // Unlike case 1, a zero d is not guarded here, so it gives Infinity after
                        // the cast.
                        return (float) (60.0d / d);
                    default:
                        return (float) d;
                }
            case 4:
                switch (i2) {
                    case 5:
                        return (float) (d / 1000.0d);
                    case 8:
                        return (float) ((((double) 0.001f) * d) / ((double) 1.609344f));
                    case 10:
                        return (float) (d * ((double) 3.28084f));
                    default:
                        return (float) d;
                }
            case 5:
                switch (i2) {
                    case 4:
                        return (float) (1000.0d * d);
                    case 8:
                        return (float) (d / ((double) 1.609344f));
                    default:
                        return (float) d;
                }
            case 8:
                switch (i2) {
                    case 4:
                        return (float) ((((double) 1.609344f) * d) * 1000.0d);
                    case 5:
                        return (float) (((double) 1.609344f) * d);
                    default:
                        return (float) d;
                }
            // Codes 6 and 7 return d when the target does not match; code 10 falls through and
            // ends at 0.
            case 6:
                switch (i2) {
                    case 7:
                        // (d − 32) × 5 / 9; for d = 212 this gives 100.
                        return (float) (((d - 32.0d) * 5.0d) / 9.0d);
                    default:
                        return (float) d;
                }
            case 7:
                switch (i2) {
                    case 6:
                        return (float) (((9.0d * d) / 5.0d) + 32.0d);
                    default:
                        return (float) d;
                }
            case 10:
                switch (i2) {
                    case 8:
                        return (float) (d * 0.00018939393339678645d);
                    default:
                        break;
                }
                // falls through
            default:
                return 0.0f;
        }
    }

    public static String formatWeight(FragmentActivity fragmentActivity, float f, boolean z) {
        return z ? String.format("%.1f %s", new Object[]{Float.valueOf(f), fragmentActivity.getString(R.string.kg_short)}) : String.format("%.1f %s", new Object[]{Float.valueOf(f), fragmentActivity.getString(R.string.lb_short)});
    }
}

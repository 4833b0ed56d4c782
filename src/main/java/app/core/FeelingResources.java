/*
 * Maps feeling levels 1 to 5 to their drawable and string resource ids, returning 0 for any other
 * level. It also holds NumberFormat instances with fixed fraction-digit ranges, each wrapped in a
 * ThreadLocal so every thread gets its own copy, because NumberFormat is not synchronized.
 */
package app.core;

import android.util.SparseIntArray;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class FeelingResources {

    /**
     * Arguments are maximum then minimum fraction digits, and every holder keeps min at or below
     * max; for example (2, 0) formats 3.456 as 3.46 and 3.0 as 3, with the separator of the
     * default locale.
     */
    private static NumberFormatHolder formatTwoMaxZeroMin = new NumberFormatHolder(2, 0);
    private static NumberFormatHolder formatOneDecimal = new NumberFormatHolder(1, 1);
    private static NumberFormatHolder formatWhole = new NumberFormatHolder(0, 0);
    private static NumberFormatHolder formatOneDecimalAlt = new NumberFormatHolder(1, 1);
    private static NumberFormatHolder formatOneDecimalSecond = new NumberFormatHolder(1, 1);
    private static NumberFormatHolder formatWholeAlt = new NumberFormatHolder(0, 0);
    private static NumberFormatHolder formatWholeSecond = new NumberFormatHolder(0, 0);

    private static NumberFormatHolder formatOneMaxZeroMin = new NumberFormatHolder(1, 0);
    private static NumberFormatHolder formatTwoFixed = new NumberFormatHolder(2, 2);

    private static SparseIntArray feelingIdsByLevel = new SparseIntArray();

    /**
     * Levels 1 to 5 select the matching icon; any other value returns 0, which is not a valid
     * resource id, so callers must check before loading it.
     */
    public static int feelingIconRes(int i) {
        switch (i)
        {
            case 1:
                return R.drawable.ic_feeling_1_multi;
            case 2:
                return R.drawable.ic_feeling_2_multi;
            case 3:
                return R.drawable.ic_feeling_3_multi;
            case 4:
                return R.drawable.ic_feeling_4_multi;
            case 5:
                return R.drawable.ic_feeling_5_multi;
            default:
                return 0;
        }
    }

    /**
     * Level 1 gives awesome, 2 so-so, 3 sluggish, 4 injured and 5 good, so the level order does
     * not follow the ordering of the labels; other values return 0.
     */
    public static int feelingStringRes(int i)
    {
        switch (i)
        {
            case 1:
                return R.string.feeling_awesome;
            case 2:
                return R.string.feeling_soso;
            case 3:
                return R.string.feeling_sluggish;
            case 4:
                return R.string.feeling_injured;
            case 5:
                return R.string.feeling_good;
            default:
                return 0;
        }
    }

    /**
     * The format for each thread is built on that thread's first get, not when the holder is
     * constructed.
     */
    static final class NumberFormatHolder extends ThreadLocal {
        private int maxFractionDigits;
        private int minFractionDigits;

        @Override
        protected final Object initialValue() {
            // The locale is read once per thread, so a later change to the default locale does not
            // affect a format that has already been built.
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            format.setMaximumFractionDigits(this.maxFractionDigits);
            format.setMinimumFractionDigits(this.minFractionDigits);
            return format;
        }

        public NumberFormatHolder(int maxFractionDigits, int minFractionDigits) {
            this.maxFractionDigits = maxFractionDigits;
            this.minFractionDigits = minFractionDigits;
        }
    }
}

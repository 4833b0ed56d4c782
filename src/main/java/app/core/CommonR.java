package app.core;

import com.dradatro.android.heartrate.R;

/** The generated R under other names: each field refers to R's field. */
public final class CommonR {
    public static final class string {
        public static final int kg_short = R.string.kg_short;
        public static final int lb_short = R.string.lb_short;
    }
}

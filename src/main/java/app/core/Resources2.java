package app.core;

import com.dradatro.android.heartrate.R;

/** The generated R under other names: each field refers to R's field. */
public final class Resources2 {
    public static final class Styleable {
        public static final int[] BeatValueView = R.styleable.BeatValueView;
        public static final int[] ProgressView = R.styleable.ProgressView;
    }
}

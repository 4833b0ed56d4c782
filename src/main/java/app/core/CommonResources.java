package app.core;

import com.dradatro.android.heartrate.R;

/** The generated R under other names: each field refers to R's field. */
public final class CommonResources {
    public static final class Colors {
    }
    public static final class Id {
    }
    public static final class LayoutIds {
    }
    public static final class StringResources {
        public static final int no_network = R.string.no_network;
        public static final int ok = R.string.ok;
    }
}

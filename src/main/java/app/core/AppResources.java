package app.core;

import com.dradatro.android.heartrate.R;

/** The generated R under other names: each field refers to R's field. */
public final class AppResources {
    public static final class Animators {
    }
    public static final class AttrIds {
        public static final int colorControlActivated = R.attr.colorControlActivated;
    }
    public static final class Color {
    }
    public static final class ColorIds {
    }
    public static final class Colors {
    }
    public static final class Dimens {
    }
    public static final class Dimension {
    }
    public static final class DrawableIds {
    }
    public static final class IconIds {
    }
    public static final class Id {
    }
    public static final class LayoutIds {
    }
    public static final class MenuIds {
    }
    public static final class StringIds {
    }
    public static final class StringResources {
        public static final int flavor_apptimize_key = R.string.flavor_apptimize_key;
        public static final int flavor_google_analytics_app_name = R.string.flavor_google_analytics_app_name;
        public static final int flavor_google_analytics_id_live = R.string.flavor_google_analytics_id_live;
        public static final int flavor_google_analytics_id_staging = R.string.flavor_google_analytics_id_staging;
        public static final int flavor_hockey_app_id = R.string.flavor_hockey_app_id;
        public static final int ok = R.string.ok;
    }
    public static final class Styleable {
        public static final int[] FloatingActionButton = R.styleable.FloatingActionButton;
        public static final int[] FlowLayout = R.styleable.FlowLayout;
    }
    public static final class ViewIds {
    }
    public static final class color {
    }
}

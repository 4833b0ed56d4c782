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
        public static final int activity_whats_new_close = R.id.activity_whats_new_close;
        public static final int activity_whats_new_footer = R.id.activity_whats_new_footer;
        public static final int activity_whats_new_next_icon = R.id.activity_whats_new_next_icon;
        public static final int activity_whats_new_next_text = R.id.activity_whats_new_next_text;
        public static final int activity_whats_new_pager = R.id.activity_whats_new_pager;
    }
    public static final class LayoutIds {
        public static final int activity_whats_new = R.layout.activity_whats_new;
    }
    public static final class MenuIds {
    }
    public static final class StringIds {
    }
    public static final class StringResources {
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

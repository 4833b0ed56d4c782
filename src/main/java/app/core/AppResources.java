package app.core;

import com.dradatro.android.heartrate.R;

/** The generated R under other names: each field refers to R's field. */
public final class AppResources {
    public static final class Animators {
    }
    public static final class AttrIds {
        public static final int colorControlActivated = R.attr.colorControlActivated;
        public static final int showToolbar = R.attr.showToolbar;
        public static final int translucentToolbar = R.attr.translucentToolbar;
        public static final int transparentToolbar = R.attr.transparentToolbar;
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
        public static final int ic_arrow_back = R.drawable.ic_arrow_back;
    }
    public static final class IconIds {
    }
    public static final class Id {
        public static final int actionbar_discard = R.id.actionbar_discard;
        public static final int actionbar_done = R.id.actionbar_done;
        public static final int activity_base_fragment_content = R.id.activity_base_fragment_content;
        public static final int activity_base_fragment_toolbar = R.id.activity_base_fragment_toolbar;
        public static final int menu_base_progress = R.id.menu_base_progress;
    }
    public static final class LayoutIds {
        public static final int actionbar_custom_view_done = R.layout.actionbar_custom_view_done;
        public static final int actionbar_custom_view_done_discard = R.layout.actionbar_custom_view_done_discard;
        public static final int activity_base_fragment = R.layout.activity_base_fragment;
        public static final int activity_base_fragment_toolbar = R.layout.activity_base_fragment_toolbar;
    }
    public static final class MenuIds {
        public static final int menu_base = R.menu.menu_base;
    }
    public static final class StringIds {
    }
    public static final class StringResources {
        public static final int app_name = R.string.app_name;
        public static final int flavor_adjust_token = R.string.flavor_adjust_token;
        public static final int flavor_apptimize_key = R.string.flavor_apptimize_key;
        public static final int flavor_facebook_app_event_logging_id = R.string.flavor_facebook_app_event_logging_id;
        public static final int flavor_facebook_app_id = R.string.flavor_facebook_app_id;
        public static final int flavor_facebook_app_id_staging = R.string.flavor_facebook_app_id_staging;
        public static final int flavor_hockey_app_id = R.string.flavor_hockey_app_id;
        public static final int flavor_login_client_id = R.string.flavor_login_client_id;
        public static final int flavor_login_client_id_staging = R.string.flavor_login_client_id_staging;
        public static final int flavor_twitter_consumer_key = R.string.flavor_twitter_consumer_key;
        public static final int flavor_twitter_consumer_secret = R.string.flavor_twitter_consumer_secret;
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

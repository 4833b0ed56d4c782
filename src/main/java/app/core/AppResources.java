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
        public static final int status_bar_scrim = R.color.status_bar_scrim;
    }
    public static final class Colors {
        public static final int drawer_item_background_selected = R.color.drawer_item_background_selected;
        public static final int drawer_item_icon_color = R.color.drawer_item_icon_color;
        public static final int drawer_item_text_color = R.color.drawer_item_text_color;
        public static final int drawer_item_text_selected = R.color.drawer_item_text_selected;
        public static final int white = R.color.white;
    }
    public static final class Dimens {
    }
    public static final class Dimension {
    }
    public static final class DrawableIds {
        public static final int img_user_female = R.drawable.img_user_female;
        public static final int img_user_male = R.drawable.img_user_male;
        public static final int logo = R.drawable.logo;
    }
    public static final class IconIds {
    }
    public static final class Id {
        public static final int activity_material_drawer_avatar = R.id.activity_material_drawer_avatar;
        public static final int activity_material_drawer_drawer = R.id.activity_material_drawer_drawer;
        public static final int activity_material_drawer_fragment = R.id.activity_material_drawer_fragment;
        public static final int activity_material_drawer_inset_layout = R.id.activity_material_drawer_inset_layout;
        public static final int activity_material_drawer_layout = R.id.activity_material_drawer_layout;
        public static final int activity_material_drawer_list = R.id.activity_material_drawer_list;
        public static final int activity_material_drawer_toolbar = R.id.activity_material_drawer_toolbar;
        public static final int activity_partner_connect_webview = R.id.activity_partner_connect_webview;
        public static final int activity_terms_of_service_webview = R.id.activity_terms_of_service_webview;
        public static final int activity_web_view_redirect_webview = R.id.activity_web_view_redirect_webview;
        public static final int list_item_drawer_container = R.id.list_item_drawer_container;
        public static final int list_item_drawer_count_text = R.id.list_item_drawer_count_text;
        public static final int list_item_drawer_go_pro = R.id.list_item_drawer_go_pro;
        public static final int list_item_drawer_icon = R.id.list_item_drawer_icon;
        public static final int list_item_drawer_new_badge = R.id.list_item_drawer_new_badge;
        public static final int list_item_drawer_title = R.id.list_item_drawer_title;
        public static final int view_avatar_avatar = R.id.view_avatar_avatar;
        public static final int view_avatar_content = R.id.view_avatar_content;
        public static final int view_avatar_first_name = R.id.view_avatar_first_name;
        public static final int view_avatar_friend_requests = R.id.view_avatar_friend_requests;
        public static final int view_avatar_gold_star = R.id.view_avatar_gold_star;
        public static final int view_avatar_image = R.id.view_avatar_image;
        public static final int view_avatar_stats = R.id.view_avatar_stats;
        public static final int view_avatar_stats_root = R.id.view_avatar_stats_root;
    }
    public static final class LayoutIds {
        public static final int activity_material_drawer = R.layout.activity_material_drawer;
        public static final int activity_partner_connect = R.layout.activity_partner_connect;
        public static final int activity_terms_of_service = R.layout.activity_terms_of_service;
        public static final int activity_web_view_redirect = R.layout.activity_web_view_redirect;
        public static final int list_item_drawer = R.layout.list_item_drawer;
        public static final int list_item_drawer_divider = R.layout.list_item_drawer_divider;
        public static final int view_avatar = R.layout.view_avatar;
    }
    public static final class MenuIds {
    }
    public static final class StringIds {
    }
    public static final class StringResources {
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        public static final int friends_new_requests = R.string.friends_new_requests;
        public static final int not_logged_in_drawer = R.string.not_logged_in_drawer;
        public static final int ok = R.string.ok;
        public static final int tap_to_log_in_drawer = R.string.tap_to_log_in_drawer;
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

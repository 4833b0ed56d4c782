package app.core;

import com.dradatro.android.heartrate.R;

/** The generated R under other names: each field refers to R's field. */
public final class AppResources {
    public static final class Animators {
        public static final int fab_anim = R.animator.fab_anim;
    }
    public static final class AttrIds {
        public static final int colorControlActivated = R.attr.colorControlActivated;
    }
    public static final class Color {
        public static final int horizontal_pager_indicator_default_color = R.color.horizontal_pager_indicator_default_color;
        public static final int primary_light = R.color.primary_light;
    }
    public static final class ColorIds {
        public static final int primary = R.color.primary;
        public static final int primary_light = R.color.primary_light;
        public static final int status_bar_scrim = R.color.status_bar_scrim;
    }
    public static final class Colors {
        public static final int drawer_item_background_selected = R.color.drawer_item_background_selected;
        public static final int drawer_item_icon_color = R.color.drawer_item_icon_color;
        public static final int drawer_item_text_color = R.color.drawer_item_text_color;
        public static final int drawer_item_text_selected = R.color.drawer_item_text_selected;
        public static final int selectable_item_light = R.color.selectable_item_light;
        public static final int white = R.color.white;
    }
    public static final class Dimens {
        public static final int elevation_fab = R.dimen.elevation_fab;
        public static final int floating_action_button_icon_size = R.dimen.floating_action_button_icon_size;
        public static final int floating_action_button_size_normal = R.dimen.floating_action_button_size_normal;
        public static final int floating_action_button_size_small = R.dimen.floating_action_button_size_small;
        public static final int gold_actionbar_height = R.dimen.gold_actionbar_height;
    }
    public static final class Dimension {
        public static final int horizontal_pager_indicator_big_circle_diameter = R.dimen.horizontal_pager_indicator_big_circle_diameter;
        public static final int horizontal_pager_indicator_circle_spacing = R.dimen.horizontal_pager_indicator_circle_spacing;
        public static final int horizontal_pager_indicator_small_circle_diameter = R.dimen.horizontal_pager_indicator_small_circle_diameter;
    }
    public static final class DrawableIds {
        public static final int ic_feeling_1_multi = R.drawable.ic_feeling_1_multi;
        public static final int ic_feeling_2_multi = R.drawable.ic_feeling_2_multi;
        public static final int ic_feeling_3_multi = R.drawable.ic_feeling_3_multi;
        public static final int ic_feeling_4_multi = R.drawable.ic_feeling_4_multi;
        public static final int ic_feeling_5_multi = R.drawable.ic_feeling_5_multi;
        public static final int img_fab_shadow_normal = R.drawable.img_fab_shadow_normal;
        public static final int img_fab_shadow_pressed = R.drawable.img_fab_shadow_pressed;
        public static final int img_onboarding_bubble_b = R.drawable.img_onboarding_bubble_b;
        public static final int img_onboarding_bubble_bl = R.drawable.img_onboarding_bubble_bl;
        public static final int img_onboarding_bubble_br = R.drawable.img_onboarding_bubble_br;
        public static final int img_onboarding_bubble_t = R.drawable.img_onboarding_bubble_t;
        public static final int img_onboarding_bubble_tl = R.drawable.img_onboarding_bubble_tl;
        public static final int img_onboarding_bubble_tr = R.drawable.img_onboarding_bubble_tr;
        public static final int img_purchase_rays = R.drawable.img_purchase_rays;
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
        public static final int activity_not_you_close = R.id.activity_not_you_close;
        public static final int activity_not_you_log_in_with_another_account = R.id.activity_not_you_log_in_with_another_account;
        public static final int activity_not_you_logged_in_as_description = R.id.activity_not_you_logged_in_as_description;
        public static final int activity_not_you_logged_in_as_image = R.id.activity_not_you_logged_in_as_image;
        public static final int activity_not_you_logged_in_as_title = R.id.activity_not_you_logged_in_as_title;
        public static final int activity_not_you_logged_in_premium_image = R.id.activity_not_you_logged_in_premium_image;
        public static final int activity_not_you_toolbar = R.id.activity_not_you_toolbar;
        public static final int activity_not_you_use_active_device = R.id.activity_not_you_use_active_device;
        public static final int activity_partner_connect_webview = R.id.activity_partner_connect_webview;
        public static final int activity_terms_of_service_webview = R.id.activity_terms_of_service_webview;
        public static final int activity_test_single_sign_on_account_info = R.id.activity_test_single_sign_on_account_info;
        public static final int activity_test_single_sign_on_multi_user = R.id.activity_test_single_sign_on_multi_user;
        public static final int activity_test_single_sign_on_not_you = R.id.activity_test_single_sign_on_not_you;
        public static final int activity_test_single_sign_on_run_test = R.id.activity_test_single_sign_on_run_test;
        public static final int activity_test_single_sign_on_show_accounts = R.id.activity_test_single_sign_on_show_accounts;
        public static final int activity_web_view_redirect_webview = R.id.activity_web_view_redirect_webview;
        public static final int activity_whats_new_close = R.id.activity_whats_new_close;
        public static final int activity_whats_new_footer = R.id.activity_whats_new_footer;
        public static final int activity_whats_new_next_icon = R.id.activity_whats_new_next_icon;
        public static final int activity_whats_new_next_text = R.id.activity_whats_new_next_text;
        public static final int activity_whats_new_pager = R.id.activity_whats_new_pager;
        public static final int dialog_seekbar_description = R.id.dialog_seekbar_description;
        public static final int dialog_seekbar_icon = R.id.dialog_seekbar_icon;
        public static final int dialog_seekbar_seekbar = R.id.dialog_seekbar_seekbar;
        public static final int list_item_drawer_container = R.id.list_item_drawer_container;
        public static final int list_item_drawer_count_text = R.id.list_item_drawer_count_text;
        public static final int list_item_drawer_go_pro = R.id.list_item_drawer_go_pro;
        public static final int list_item_drawer_icon = R.id.list_item_drawer_icon;
        public static final int list_item_drawer_new_badge = R.id.list_item_drawer_new_badge;
        public static final int list_item_drawer_title = R.id.list_item_drawer_title;
        public static final int list_item_search_icon = R.id.list_item_search_icon;
        public static final int list_item_search_line1 = R.id.list_item_search_line1;
        public static final int list_item_search_line2 = R.id.list_item_search_line2;
        public static final int list_item_share_app_icon = R.id.list_item_share_app_icon;
        public static final int list_item_share_app_label = R.id.list_item_share_app_label;
        public static final int search_clear = R.id.search_clear;
        public static final int search_hint = R.id.search_hint;
        public static final int search_icon = R.id.search_icon;
        public static final int search_root = R.id.search_root;
        public static final int search_text = R.id.search_text;
        public static final int view_avatar_avatar = R.id.view_avatar_avatar;
        public static final int view_avatar_content = R.id.view_avatar_content;
        public static final int view_avatar_first_name = R.id.view_avatar_first_name;
        public static final int view_avatar_friend_requests = R.id.view_avatar_friend_requests;
        public static final int view_avatar_gold_star = R.id.view_avatar_gold_star;
        public static final int view_avatar_image = R.id.view_avatar_image;
        public static final int view_avatar_stats = R.id.view_avatar_stats;
        public static final int view_avatar_stats_root = R.id.view_avatar_stats_root;
        public static final int view_card_grid_item_image = R.id.view_card_grid_item_image;
        public static final int view_card_grid_item_text = R.id.view_card_grid_item_text;
        public static final int view_gold_overview_header = R.id.view_gold_overview_header;
        public static final int view_gold_overview_header_container = R.id.view_gold_overview_header_container;
        public static final int view_gold_overview_header_icon = R.id.view_gold_overview_header_icon;
        public static final int view_gold_overview_header_sub_title_1 = R.id.view_gold_overview_header_sub_title_1;
        public static final int view_gold_overview_header_sub_title_2 = R.id.view_gold_overview_header_sub_title_2;
        public static final int view_gold_overview_header_title = R.id.view_gold_overview_header_title;
        public static final int view_gold_overview_header_title_container = R.id.view_gold_overview_header_title_container;
    }
    public static final class LayoutIds {
        public static final int actionbar_custom_view_search = R.layout.actionbar_custom_view_search;
        public static final int activity_material_drawer = R.layout.activity_material_drawer;
        public static final int activity_not_you = R.layout.activity_not_you;
        public static final int activity_partner_connect = R.layout.activity_partner_connect;
        public static final int activity_terms_of_service = R.layout.activity_terms_of_service;
        public static final int activity_test_single_sign_on = R.layout.activity_test_single_sign_on;
        public static final int activity_web_view_redirect = R.layout.activity_web_view_redirect;
        public static final int activity_whats_new = R.layout.activity_whats_new;
        public static final int dialog_seekbar = R.layout.dialog_seekbar;
        public static final int list_item_drawer = R.layout.list_item_drawer;
        public static final int list_item_drawer_divider = R.layout.list_item_drawer_divider;
        public static final int list_item_search = R.layout.list_item_search;
        public static final int list_item_share_app = R.layout.list_item_share_app;
        public static final int view_avatar = R.layout.view_avatar;
        public static final int view_bubble_annotation = R.layout.view_bubble_annotation;
        public static final int view_bubble_bullseye = R.layout.view_bubble_bullseye;
        public static final int view_card_grid_item = R.layout.view_card_grid_item;
        public static final int view_gold_overview_header = R.layout.view_gold_overview_header;
    }
    public static final class MenuIds {
    }
    public static final class StringIds {
    }
    public static final class StringResources {
        public static final int dradatro_authenticator_account_type = R.string.dradatro_authenticator_account_type;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        public static final int facebook_login_expired = R.string.facebook_login_expired;
        public static final int facebook_relogin_message = R.string.facebook_relogin_message;
        public static final int friends_new_requests = R.string.friends_new_requests;
        public static final int gold_membership_short = R.string.gold_membership_short;
        public static final int gold_sub_title_features_2 = R.string.gold_sub_title_features_2;
        public static final int gold_sub_title_features_2_golduser = R.string.gold_sub_title_features_2_golduser;
        public static final int gold_sub_title_features_golduser = R.string.gold_sub_title_features_golduser;
        public static final int not_logged_in_drawer = R.string.not_logged_in_drawer;
        public static final int ok = R.string.ok;
        public static final int sso_logged_in_with = R.string.sso_logged_in_with;
        public static final int sso_multi_user_learn_more = R.string.sso_multi_user_learn_more;
        public static final int sso_multi_user_message = R.string.sso_multi_user_message;
        public static final int sso_multi_user_title = R.string.sso_multi_user_title;
        public static final int tap_to_log_in_drawer = R.string.tap_to_log_in_drawer;
    }
    public static final class Styleable {
        public static final int[] CircledIcon = R.styleable.CircledIcon;
        public static final int CircledIcon_ciCircleColor = R.styleable.CircledIcon_ciCircleColor;
        public static final int CircledIcon_ciCutOut = R.styleable.CircledIcon_ciCutOut;
        public static final int CircledIcon_ciIconColor = R.styleable.CircledIcon_ciIconColor;
        public static final int CircledIcon_ciIconWidth = R.styleable.CircledIcon_ciIconWidth;
        public static final int CircledIcon_ciSrc = R.styleable.CircledIcon_ciSrc;
        public static final int[] CircularProgressView = R.styleable.CircularProgressView;
        public static final int CircularProgressView_cpv_progressColor = R.styleable.CircularProgressView_cpv_progressColor;
        public static final int CircularProgressView_cpv_ringWidth = R.styleable.CircularProgressView_cpv_ringWidth;
        public static final int[] ColoredImageView = R.styleable.ColoredImageView;
        public static final int ColoredImageView_fillColor = R.styleable.ColoredImageView_fillColor;
        public static final int[] CropImageView = R.styleable.CropImageView;
        public static final int CropImageView_civCropMode = R.styleable.CropImageView_civCropMode;
        public static final int[] DrawShadowFrameLayout = R.styleable.DrawShadowFrameLayout;
        public static final int DrawShadowFrameLayout_shadowDrawable = R.styleable.DrawShadowFrameLayout_shadowDrawable;
        public static final int[] FloatingActionButton = R.styleable.FloatingActionButton;
        public static final int FloatingActionButton_backgroundColor = R.styleable.FloatingActionButton_backgroundColor;
        public static final int FloatingActionButton_iconColor = R.styleable.FloatingActionButton_iconColor;
        public static final int FloatingActionButton_iconSrc = R.styleable.FloatingActionButton_iconSrc;
        public static final int FloatingActionButton_size = R.styleable.FloatingActionButton_size;
        public static final int[] FlowLayout = R.styleable.FlowLayout;
        public static final int[] FlowLayout_LayoutParams = R.styleable.FlowLayout_LayoutParams;
        public static final int FlowLayout_LayoutParams_layout_breakLine = R.styleable.FlowLayout_LayoutParams_layout_breakLine;
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing;
        public static final int FlowLayout_horizontalSpacing = R.styleable.FlowLayout_horizontalSpacing;
        public static final int FlowLayout_verticalSpacing = R.styleable.FlowLayout_verticalSpacing;
        public static final int[] HorizontalPagerIndicator = R.styleable.HorizontalPagerIndicator;
        public static final int HorizontalPagerIndicator_hpiCircleDiameterBig = R.styleable.HorizontalPagerIndicator_hpiCircleDiameterBig;
        public static final int HorizontalPagerIndicator_hpiCircleDiameterSmall = R.styleable.HorizontalPagerIndicator_hpiCircleDiameterSmall;
        public static final int HorizontalPagerIndicator_hpiCircleSpacing = R.styleable.HorizontalPagerIndicator_hpiCircleSpacing;
        public static final int HorizontalPagerIndicator_hpiColorActive = R.styleable.HorizontalPagerIndicator_hpiColorActive;
        public static final int HorizontalPagerIndicator_hpiColorInactive = R.styleable.HorizontalPagerIndicator_hpiColorInactive;
        public static final int[] ProgressIndicatorView = R.styleable.ProgressIndicatorView;
        public static final int ProgressIndicatorView_progressIndicatorColor = R.styleable.ProgressIndicatorView_progressIndicatorColor;
        public static final int ProgressIndicatorView_progressIndicatorDashLength = R.styleable.ProgressIndicatorView_progressIndicatorDashLength;
        public static final int ProgressIndicatorView_progressIndicatorSize = R.styleable.ProgressIndicatorView_progressIndicatorSize;
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        public static final int RatioImageView_rivAddStatusBar = R.styleable.RatioImageView_rivAddStatusBar;
        public static final int RatioImageView_rivFixedDimension = R.styleable.RatioImageView_rivFixedDimension;
        public static final int RatioImageView_rivHeightRatio = R.styleable.RatioImageView_rivHeightRatio;
        public static final int RatioImageView_rivWidthRatio = R.styleable.RatioImageView_rivWidthRatio;
        public static final int[] RatioLinearLayout = R.styleable.RatioLinearLayout;
        public static final int RatioLinearLayout_rllAddStatusBar = R.styleable.RatioLinearLayout_rllAddStatusBar;
        public static final int RatioLinearLayout_rllFixedDimension = R.styleable.RatioLinearLayout_rllFixedDimension;
        public static final int RatioLinearLayout_rllHeightRatio = R.styleable.RatioLinearLayout_rllHeightRatio;
        public static final int RatioLinearLayout_rllWidthRatio = R.styleable.RatioLinearLayout_rllWidthRatio;
        public static final int[] RaysView = R.styleable.RaysView;
        public static final int RaysView_rvCenterOffset = R.styleable.RaysView_rvCenterOffset;
        public static final int RaysView_rvTopOffset = R.styleable.RaysView_rvTopOffset;
        public static final int[] RobotoTextView = R.styleable.RobotoTextView;
        public static final int RobotoTextView_fontFamily = R.styleable.RobotoTextView_fontFamily;
        public static final int[] ScrimInsetsView = R.styleable.ScrimInsetsView;
        public static final int ScrimInsetsView_insetForeground = R.styleable.ScrimInsetsView_insetForeground;
    }
    public static final class ViewIds {
        public static final int view_bubble_description = R.id.view_bubble_description;
        public static final int view_bubble_title = R.id.view_bubble_title;
    }
    public static final class color {
        public static final int primary = R.color.primary;
    }
}

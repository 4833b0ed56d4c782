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
        public static final int activity_not_you_close = R.id.activity_not_you_close;
        public static final int activity_not_you_log_in_with_another_account = R.id.activity_not_you_log_in_with_another_account;
        public static final int activity_not_you_logged_in_as_description = R.id.activity_not_you_logged_in_as_description;
        public static final int activity_not_you_logged_in_as_image = R.id.activity_not_you_logged_in_as_image;
        public static final int activity_not_you_logged_in_as_title = R.id.activity_not_you_logged_in_as_title;
        public static final int activity_not_you_logged_in_premium_image = R.id.activity_not_you_logged_in_premium_image;
        public static final int activity_not_you_toolbar = R.id.activity_not_you_toolbar;
        public static final int activity_not_you_use_active_device = R.id.activity_not_you_use_active_device;
        public static final int activity_test_single_sign_on_account_info = R.id.activity_test_single_sign_on_account_info;
        public static final int activity_test_single_sign_on_multi_user = R.id.activity_test_single_sign_on_multi_user;
        public static final int activity_test_single_sign_on_not_you = R.id.activity_test_single_sign_on_not_you;
        public static final int activity_test_single_sign_on_run_test = R.id.activity_test_single_sign_on_run_test;
        public static final int activity_test_single_sign_on_show_accounts = R.id.activity_test_single_sign_on_show_accounts;
    }
    public static final class LayoutIds {
        public static final int activity_not_you = R.layout.activity_not_you;
        public static final int activity_test_single_sign_on = R.layout.activity_test_single_sign_on;
    }
    public static final class MenuIds {
    }
    public static final class StringIds {
    }
    public static final class StringResources {
        public static final int dradatro_authenticator_account_type = R.string.dradatro_authenticator_account_type;
        public static final int facebook_login_expired = R.string.facebook_login_expired;
        public static final int facebook_relogin_message = R.string.facebook_relogin_message;
        public static final int ok = R.string.ok;
        public static final int sso_logged_in_with = R.string.sso_logged_in_with;
        public static final int sso_multi_user_learn_more = R.string.sso_multi_user_learn_more;
        public static final int sso_multi_user_message = R.string.sso_multi_user_message;
        public static final int sso_multi_user_title = R.string.sso_multi_user_title;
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

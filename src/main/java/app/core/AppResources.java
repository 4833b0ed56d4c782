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
    public static final class ColorResources {
    }
    public static final class Colors {
    }
    public static final class Dimens {
    }
    public static final class Dimension {
    }
    public static final class DrawableIds {
        public static final int img_user_add_photo = R.drawable.img_user_add_photo;
        public static final int img_user_female = R.drawable.img_user_female;
        public static final int img_user_male = R.drawable.img_user_male;
        public static final int splash = R.drawable.splash;
        public static final int splash_badge = R.drawable.splash_badge;
    }
    public static final class IconIds {
    }
    public static final class Id {
        public static final int activity_login_base_pager_container = R.id.activity_login_base_pager_container;
        public static final int activity_registration_content = R.id.activity_registration_content;
        public static final int activity_registration_join = R.id.activity_registration_join;
        public static final int background = R.id.background;
        public static final int button_done = R.id.button_done;
        public static final int button_next_page = R.id.button_next_page;
        public static final int button_previous_page = R.id.button_previous_page;
        public static final int change_avatar_choose_photo = R.id.change_avatar_choose_photo;
        public static final int change_avatar_take_photo = R.id.change_avatar_take_photo;
        public static final int curtain = R.id.curtain;
        public static final int expert_mode_api_base_url = R.id.expert_mode_api_base_url;
        public static final int expert_mode_enabled = R.id.expert_mode_enabled;
        public static final int fragment_login_email_email = R.id.fragment_login_email_email;
        public static final int fragment_login_email_forgot_password = R.id.fragment_login_email_forgot_password;
        public static final int fragment_login_email_login = R.id.fragment_login_email_login;
        public static final int fragment_login_email_password = R.id.fragment_login_email_password;
        public static final int fragment_login_email_show_password = R.id.fragment_login_email_show_password;
        public static final int fragment_login_selection_docomo = R.id.fragment_login_selection_docomo;
        public static final int fragment_login_selection_dradatro = R.id.fragment_login_selection_dradatro;
        public static final int fragment_login_selection_facebook = R.id.fragment_login_selection_facebook;
        public static final int fragment_login_selection_google = R.id.fragment_login_selection_google;
        public static final int fragment_login_selection_sign_up = R.id.fragment_login_selection_sign_up;
        public static final int fragment_login_selection_splash_badge = R.id.fragment_login_selection_splash_badge;
        public static final int fragment_login_selection_try_app = R.id.fragment_login_selection_try_app;
        public static final int fragment_registration_birthday = R.id.fragment_registration_birthday;
        public static final int fragment_registration_birthday_hitbox = R.id.fragment_registration_birthday_hitbox;
        public static final int fragment_registration_email = R.id.fragment_registration_email;
        public static final int fragment_registration_email_icon = R.id.fragment_registration_email_icon;
        public static final int fragment_registration_first_name = R.id.fragment_registration_first_name;
        public static final int fragment_registration_gender = R.id.fragment_registration_gender;
        public static final int fragment_registration_gender_hitbox = R.id.fragment_registration_gender_hitbox;
        public static final int fragment_registration_image = R.id.fragment_registration_image;
        public static final int fragment_registration_join = R.id.fragment_registration_join;
        public static final int fragment_registration_join_disabled = R.id.fragment_registration_join_disabled;
        public static final int fragment_registration_last_name = R.id.fragment_registration_last_name;
        public static final int fragment_registration_password = R.id.fragment_registration_password;
        public static final int fragment_registration_password_container = R.id.fragment_registration_password_container;
        public static final int fragment_registration_password_icon = R.id.fragment_registration_password_icon;
        public static final int fragment_registration_show_password = R.id.fragment_registration_show_password;
        public static final int fragment_registration_tos = R.id.fragment_registration_tos;
        public static final int fragment_registration_use_facebook = R.id.fragment_registration_use_facebook;
        public static final int fragment_welcome_description = R.id.fragment_welcome_description;
        public static final int fragment_welcome_image = R.id.fragment_welcome_image;
        public static final int fragment_welcome_title = R.id.fragment_welcome_title;
        public static final int indicator = R.id.indicator;
        public static final int menu_gender_male = R.id.menu_gender_male;
        public static final int pager_login = R.id.pager_login;
        public static final int progress = R.id.progress;
        public static final int progress_smart_lock = R.id.progress_smart_lock;
        public static final int registration_benefits_continue = R.id.registration_benefits_continue;
        public static final int registration_benefits_steps = R.id.registration_benefits_steps;
        public static final int splash = R.id.splash;
    }
    public static final class LayoutIds {
        public static final int activity_change_avatar = R.layout.activity_change_avatar;
        public static final int activity_expert_mode = R.layout.activity_expert_mode;
        public static final int activity_login_base = R.layout.activity_login_base;
        public static final int activity_registration = R.layout.activity_registration;
        public static final int activity_registration_benefits = R.layout.activity_registration_benefits;
        public static final int fragment_login_email = R.layout.fragment_login_email;
        public static final int fragment_login_selection = R.layout.fragment_login_selection;
        public static final int fragment_registration_2 = R.layout.fragment_registration_2;
        public static final int fragment_welcome = R.layout.fragment_welcome;
    }
    public static final class MenuIds {
        public static final int menu_gender = R.menu.menu_gender;
    }
    public static final class StringIds {
        public static final int no_network = R.string.no_network;
    }
    public static final class StringResources {
        public static final int cancel = R.string.cancel;
        public static final int docomo_connect_error_dradatro_unreachable_message = R.string.docomo_connect_error_dradatro_unreachable_message;
        public static final int docomo_connect_error_dradatro_unreachable_title = R.string.docomo_connect_error_dradatro_unreachable_title;
        public static final int docomo_connect_error_user_already_connected_message = R.string.docomo_connect_error_user_already_connected_message;
        public static final int docomo_connect_error_user_already_connected_title = R.string.docomo_connect_error_user_already_connected_title;
        public static final int error_invalid_email = R.string.error_invalid_email;
        public static final int error_login_failed_title = R.string.error_login_failed_title;
        public static final int facebook = R.string.facebook;
        public static final int forgot_password_button_text = R.string.forgot_password_button_text;
        public static final int forgot_password_email_sent = R.string.forgot_password_email_sent;
        public static final int forgot_password_screen_button = R.string.forgot_password_screen_button;
        public static final int invalid_email = R.string.invalid_email;
        public static final int invalid_first_name = R.string.invalid_first_name;
        public static final int invalid_last_name = R.string.invalid_last_name;
        public static final int invalid_user_or_password = R.string.invalid_user_or_password;
        public static final int login = R.string.login;
        public static final int network_error = R.string.network_error;
        public static final int network_error_server = R.string.network_error_server;
        public static final int no_network = R.string.no_network;
        public static final int ok = R.string.ok;
        public static final int passwords_length = R.string.passwords_length;
        public static final int please_select_gender = R.string.please_select_gender;
        public static final int registration_agreement = R.string.registration_agreement;
        public static final int registration_conflicting_user = R.string.registration_conflicting_user;
        public static final int settings_birthday = R.string.settings_birthday;
        public static final int settings_female = R.string.settings_female;
        public static final int settings_male = R.string.settings_male;
        public static final int user_already_exists = R.string.user_already_exists;
        public static final int wrong_birthday = R.string.wrong_birthday;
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

package app.core;

import com.dradatro.android.heartrate.R;

/** The generated R under other names: each field refers to R's field. */
public final class ResourceIds {
    public static final class ColorIds {
        public static final int gender_female = R.color.gender_female;
        public static final int gender_male = R.color.gender_male;
        public static final int gender_off = R.color.gender_off;
    }
    public static final class DrawableIds {
        public static final int ic_register_female = R.drawable.ic_register_female;
        public static final int ic_register_male = R.drawable.ic_register_male;
        public static final int img_user_female = R.drawable.img_user_female;
        public static final int img_user_male = R.drawable.img_user_male;
    }
    public static final class Id {
        public static final int fragment_registration_birthday = R.id.fragment_registration_birthday;
        public static final int fragment_registration_birthday_layout = R.id.fragment_registration_birthday_layout;
        public static final int fragment_registration_email = R.id.fragment_registration_email;
        public static final int fragment_registration_email_layout = R.id.fragment_registration_email_layout;
        public static final int fragment_registration_female = R.id.fragment_registration_female;
        public static final int fragment_registration_female_text = R.id.fragment_registration_female_text;
        public static final int fragment_registration_first_name = R.id.fragment_registration_first_name;
        public static final int fragment_registration_image = R.id.fragment_registration_image;
        public static final int fragment_registration_last_name = R.id.fragment_registration_last_name;
        public static final int fragment_registration_male = R.id.fragment_registration_male;
        public static final int fragment_registration_male_text = R.id.fragment_registration_male_text;
        public static final int fragment_registration_password = R.id.fragment_registration_password;
        public static final int fragment_registration_password_container = R.id.fragment_registration_password_container;
        public static final int fragment_registration_password_layout = R.id.fragment_registration_password_layout;
        public static final int fragment_registration_show_password = R.id.fragment_registration_show_password;
        public static final int fragment_registration_tos = R.id.fragment_registration_tos;
    }
    public static final class LayoutIds {
        public static final int fragment_registration_1 = R.layout.fragment_registration_1;
    }
    public static final class StringResources {
        public static final int invalid_email = R.string.invalid_email;
        public static final int invalid_first_name = R.string.invalid_first_name;
        public static final int invalid_last_name = R.string.invalid_last_name;
        public static final int passwords_length = R.string.passwords_length;
        public static final int please_select_gender = R.string.please_select_gender;
        public static final int registration_agreement = R.string.registration_agreement;
        public static final int settings_birthday = R.string.settings_birthday;
        public static final int wrong_birthday = R.string.wrong_birthday;
    }
}

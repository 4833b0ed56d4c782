package app.core;

import com.dradatro.android.heartrate.R;

/** The generated R under other names: each field refers to R's field. */
public final class CommonResources {
    public static final class Colors {
        public static final int transparent = R.color.transparent;
    }
    public static final class Id {
        public static final int view_logged_in_as_image = R.id.view_logged_in_as_image;
        public static final int view_logged_in_as_label = R.id.view_logged_in_as_label;
        public static final int view_logged_in_as_premium_image = R.id.view_logged_in_as_premium_image;
    }
    public static final class LayoutIds {
        public static final int view_logged_in_as = R.layout.view_logged_in_as;
    }
    public static final class StringResources {
        public static final int credentials_changed_relogin_message = R.string.credentials_changed_relogin_message;
        public static final int credentials_changed_relogin_title = R.string.credentials_changed_relogin_title;
        public static final int dradatro = R.string.dradatro;
        public static final int facebook_login_expired = R.string.facebook_login_expired;
        public static final int facebook_relogin_message = R.string.facebook_relogin_message;
        public static final int no_network = R.string.no_network;
        public static final int ok = R.string.ok;
        public static final int sso_not_you_logged_in_as_label = R.string.sso_not_you_logged_in_as_label;
    }
}

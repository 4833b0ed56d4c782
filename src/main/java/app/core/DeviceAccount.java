/*
 * Holds one signed-in user's profile and access token, created through Builder, with a display
 * name and server environment derived once in the constructor. Environment works out which backend
 * the app talks to by comparing the configured API base URL and hubs URL with known staging pairs.
 * LoginProvider turns a provider name into the numeric login-type code used elsewhere, for example
 * by the values 3 and 5 that SmartLockHelper checks.
 */
package app.core;

import android.text.TextUtils;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.ui.activities.ExpertModeProviderActivity;
import com.dradatro.android.common.util.DradatroBaseApplication;

public final class DeviceAccount {

    private Environment environment;
    String accountName;
    Long userId;
    String accessToken;
    DeviceAccount.LoginProvider loginType;
    String firstName;
    String lastName;
    Long birthday;
    String gender;
    Float height;
    Float weight;
    String email;
    String avatarUrl;
    String docomoId;
    String docomoRefreshToken;
    Boolean premiumUser;

    /**
     * premiumUser is a primitive here, so build() unboxes the Builder's Boolean and throws
     * NullPointerException if it was never set.
     */
    private DeviceAccount(Long userId, String accessToken, DeviceAccount.LoginProvider loginType, String firstName, String lastName, Long birthday, String gender, Float height, Float weight, String email, String avatarUrl, String docomoId, String docomoRefreshToken, boolean premiumUser) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.loginType = loginType;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthday = birthday;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.docomoId = docomoId;
        this.docomoRefreshToken = docomoRefreshToken;
        this.premiumUser = premiumUser;
        // Resolved only once, so a later change to configuration or URL overrides does not alter
        // an existing account.
        this.environment = Environment.resolveEnvironment();
        Environment env = this.environment;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(email)) {
            sb.append(email);
        } else if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
            sb.append(firstName).append(" ").append(lastName);
        } else {
            sb.append("Facebook");
        }
        if (env != Environment.production) {
            sb.append(" (").append(env.name()).append(")");
        }
        this.accountName = sb.toString();
        String text = "Environment is " + environment;
        Logger.forTag("SSO DeviceAccount").debug(text);
    }

    /**
     * Every field is listed, including environment and the derived accountName.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DeviceAccount").append(" [ ");
        builder.append("userId: ").append(userId).append(", ");
        builder.append("accessToken: ").append(accessToken).append(", ");
        builder.append("environment: ").append(environment).append(", ");
        builder.append("accountName: ").append(accountName).append(", ");
        builder.append("loginType: ").append(loginType).append(", ");
        builder.append("firstName: ").append(firstName).append(", ");
        builder.append("lastName: ").append(lastName).append(", ");
        builder.append("birthday: ").append(birthday).append(", ");
        builder.append("gender: ").append(gender).append(", ");
        builder.append("height: ").append(height).append(", ");
        builder.append("weight: ").append(weight).append(", ");
        builder.append("email: ").append(email).append(", ");
        builder.append("avatarUrl: ").append(avatarUrl).append(", ");
        builder.append("docomoId: ").append(docomoId).append(", ");
        builder.append("docomoRefreshToken: ").append(docomoRefreshToken).append(", ");
        builder.append("isPremiumUser: ").append(premiumUser);
        builder.append(" ] ");
        return builder.toString();
    }

    /**
     * Constant names are used as they stand in the account name suffix, so renaming one changes
     * the displayed text.
     */
    public enum Environment {
        production,
        pre_production,
        staging01,
        staging02,
        staging03,
        staging04,
        staging05;

        /**
         * The production configuration wins outright. Otherwise the API base URL and the effective
         * hubs URL must both match the same numbered staging pair; any other combination, for
         * example a staging01 base with a staging02 hubs URL, falls through to pre_production.
         */
        public static DeviceAccount.Environment resolveEnvironment() {
            ProjectConfiguration config = AppEnvironment.getInstance().configuration;
            if (config.useProductionEnvironment()) {
                return production;
            }

            String baseUrl = ApiUrls.getApiBaseUrl();
            // The shared session state is created on demand so the hubs override can be read.
            if (AppSession.instance == null) {
                AppSession.instance = new AppState();
            }

            String hubsUrl;
            String __overridden__ = AppSession.instance.hubsUrlOverride.get();
            // The override takes effect only when it is non-empty and expert mode is enabled;
            // otherwise a fixed hubs URL is used.
            if (!TextUtils.isEmpty(__overridden__)
                    && ExpertModeProviderActivity.isExpertModeEnabled(DradatroBaseApplication
                    .getInstance())) {
                hubsUrl = __overridden__;
            } else {
                if (AppEnvironment.getInstance().configuration
                        .useProductionEnvironment()) {
                    hubsUrl = "https://hubs.vendor.example";
                } else {
                    hubsUrl = "https://staging-hubs.vendor.example";
                }
            }

            if (baseUrl.equals("https://gf-staging01.vendor.example/webapps/services")
                    && hubsUrl.equals("https://hubs-staging01.vendor.example")) {
                return staging01;
            }
            if (baseUrl.equals("https://gf-staging02.vendor.example/webapps/services")
                    && hubsUrl.equals("https://hubs-staging02.vendor.example")) {
                return staging02;
            }
            if (baseUrl.equals("https://gf-staging03.vendor.example/webapps/services")
                    && hubsUrl.equals("https://hubs-staging03.vendor.example")) {
                return staging03;
            }
            if (baseUrl.equals("https://gf-staging04.vendor.example/webapps/services")
                    && hubsUrl.equals("https://hubs-staging04.vendor.example")) {
                return staging04;
            }
            if (baseUrl.equals("https://gf-staging05.vendor.example/webapps/services")
                    && hubsUrl.equals("https://hubs-staging05.vendor.example")) {
                return staging05;
            }

            return pre_production;
        }
    }

    public enum LoginProvider {
        email,
        facebook,
        googleplus,
        docomo;

        /**
         * Matching uses equals, so it is exact and case-sensitive: "facebook" gives 2, while
         * "Facebook" or null gives -1. The codes are email 1, facebook 2, googleplus 3 and docomo
         * 5.
         */
        public final static int toProviderCode(String name) {
            if (name == null) {
                return -1;
            }
            if (name.equals(email.name())) {
                return 1;
            }
            if (name.equals(facebook.name())) {
                return 2;
            }
            if (name.equals(googleplus.name())) {
                return 3;
            }
            if (name.equals(docomo.name())) {
                return 5;
            }
            return -1;
        }
    }

    /**
     * userId and accessToken are fixed in the constructor. The other fields are package-private
     * and are assigned directly before build(), which passes them all to the private DeviceAccount
     * constructor.
     */
    public static final class Builder {

        private Long userId;
        private String accessToken;
        DeviceAccount.LoginProvider loginType;
        String firstName;
        String lastName;
        Long birthday;
        String gender;
        Float height;
        Float weight;
        String email;
        String avatarUrl;
        String docomoId;
        private String docomoRefreshToken;
        Boolean premiumUser;

        public Builder(Long userId, String accessToken) {
            this.userId = userId;
            this.accessToken = accessToken;
        }

        public final DeviceAccount build() {
            return new DeviceAccount(this.userId, this.accessToken, loginType, firstName, lastName, birthday, gender, height, weight, email, avatarUrl, docomoId, this.docomoRefreshToken, premiumUser);
        }
    }

}

/*
 * String keys for props, grouped by topic. Each top-level constant names a group, and the nested
 * interface with the matching topic holds that group's inner keys. Interface fields are implicitly
 * public static final, so every key is a compile-time constant.
 */
package com.dradatro.android.content.react.props;

public interface PropsKeys {
    interface AppTheme {
        String COLOR_STATUS_BAR = "colorStatusBar";
        String COLOR_APP_BAR = "colorAppBar";
        String TEXT_COLOR_APP_BAR = "textColorAppBar";
    }

    String APP_NAME = "appName";
    String SCREEN_NAME = "screenName";
    String NAVIGATION_ARGUMENTS = "navigationArgs";
    String NEEDS_TOOLBAR = "needsToolbar";
    String APP_THEME = "appTheme";

    /**
     * Keys are unique only inside their group: DEVICE_ID here and CurrentUser.ID are both "id", so
     * a lookup must go through the right group first.
     */
    interface DeviceInfo {
        String DEVICE_TOKEN = "token";
        String DEVICE_ID = "id";
        String DEVICE_FIRMWARE = "firmware";
        String DEVICE_VENDOR = "vendor";
        String DEVICE_NAME = "name";
        String CARRIER = "carrier";
        String CUSTOMIZATION_TOKEN = "customizationToken";
        String SCREEN_PIXELS = "screenPixels";
        String LOCALE = "locale";
        String HOST_INFO = "hostInfo";
    }

    String DEVICE_INFO = "deviceInfo";

    /**
     * Keys for the connection settings: version, base address, token template and app credentials.
     */
    interface HttpConfig {
        String APP_VERSION = "appVersion";
        String BASE_URL = "baseUrl";
        String AUTH_TOKEN_TEMPLATE = "authTokenTemplate";
        String APP_SECRET = "appSecret";
        String APP_KEY = "appKey";
    }

    String HTTP_CONFIG = "httpConfig";

    /**
     * Three unit-system keys sit beside the identity and avatar keys of the same group.
     */
    interface CurrentUser {
        String ID = "id";
        String ACCESS_TOKEN = "accessToken";
        String FIRST_NAME = "firstName";
        String LAST_NAME = "lastName";
        String AVATAR_URL = "avatarUrl";
        String UNIT_SYSTEM_TEMPERATURE = "unitSystemTemperature";
        String UNIT_SYSTEM_DISTANCE = "unitSystemDistance";
        String UNIT_SYSTEM_WEIGHT = "unitSystemWeight";
    }

    String CURRENT_USER = "currentUser";
}

/*
 * Exposes host-app services to React Native JavaScript: constants for toolbar height, locale and
 * initial connectivity, navigation to new ReactActivity screens, and hand-offs to ContentHost for
 * auth errors and friend management. Language and connectivity are read once in the constructor
 * and served later through getConstants, so they reflect the state at module creation. Navigation
 * options from JS are converted from a ReadableMap into nested Bundles before they travel as
 * Intent extras.
 */
package com.dradatro.android.content.react.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.PixelUtil;
import com.dradatro.android.content.react.ui.ReactActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.core.ActivityProvider;
import app.core.ContentHost;
import app.core.FriendManagementAction;
import app.core.UserAuthErrorAction;

public class ContentModule extends ReactContextBaseJavaModule {

    private static final String TAG = "ContentModule";

    private static final String CONST_TOOLBAR_HEIGHT = "TOOLBAR_HEIGHT";
    private static final String CONST_LOCALE = "LOCALE";
    private static final String CONST_INITIALLY_ONLINE = "INITIALLY_ONLINE";

    private String language;
    private boolean initiallyOnline;
    private ActivityProvider activityProvider;

    public ContentModule(ReactApplicationContext reactContext, ActivityProvider activityProvider) {
        super(reactContext);
        this.activityProvider = activityProvider;
        // Read only once here, so a later locale change does not reach the LOCALE constant.
        language = getLanguage(reactContext);

        ConnectivityManager cm =
                (ConnectivityManager) reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null active network info counts as offline. The value is a snapshot and is not updated
        // afterwards.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        initiallyOnline = activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public Map<String, Object> getConstants() {
        // The toolbar height is recomputed from the theme on each call, while locale and online
        // state come from the constructor snapshots.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(CONST_TOOLBAR_HEIGHT, getToolbarHeightDp());
        constants.put(CONST_LOCALE, language);
        constants.put(CONST_INITIALLY_ONLINE, initiallyOnline);
        return constants;
    }

    @ReactMethod
    public void openScreen(String screenName, ReadableMap options) {
        // Without a current activity to start from, the call does nothing and JS receives no
        // signal.
        if (activityProvider != null && activityProvider.getActivity() != null) {
            Activity currentActivity = activityProvider.getActivity();
            Intent intent = new Intent(currentActivity, ReactActivity.class);
            intent.putExtra("screenName", screenName);
            // The new activity receives the screen name, plus the options as a Bundle under
            // "navigationArgs".
            intent.putExtra("navigationArgs", readableMapToBundle(options));
            currentActivity.startActivity(intent);
        }
    }

    @ReactMethod
    public void onUserAuthError() {
        ContentHost host = ContentHost.getInstance();
        // Acts only when the host has callbacks with a live target and an activity. The action is
        // then posted to that activity's UI thread.
        if (host.callbacks != null && host.callbacks.getTarget() != null && host.activity != null) {
            host.activity.runOnUiThread(new UserAuthErrorAction(host));
        }
    }

    @ReactMethod
    public void trackScreenView(String screenName) {
        ContentHost.getInstance();
    }

    @ReactMethod
    public void trackEvent(ReadableMap eventMap) {
        eventMap.getString("category");
        eventMap.getString("action");
        if (eventMap.hasKey("label")) {
            eventMap.getString("label");
        }
        if (eventMap.hasKey("value")) {
            eventMap.getInt("value");
        }
        ContentHost.getInstance();
    }

    @ReactMethod
    public void trackUsageInteraction(ReadableMap usageInteractionMap) {
        usageInteractionMap.getString("name");
        usageInteractionMap.getString("type");

        ContentHost.getInstance();
    }

    @ReactMethod
    public void showFriendManagement() {
        ContentHost host = ContentHost.getInstance();
        if (host.callbacks != null && host.callbacks.getTarget() != null && host.activity != null) {
            host.activity.runOnUiThread(new FriendManagementAction(host));
        }
    }

    /**
     * Recursively copies a JS map into a Bundle. Every number becomes a double, so 3 arrives as
     * 3.0, and nested maps become nested Bundles. Null and array values are dropped because the
     * switch has no case for them.
     */
    private Bundle readableMapToBundle(ReadableMap readableMap) {
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String entryKey = iterator.nextKey();
            ReadableType type = readableMap.getType(entryKey);
            switch (type) {
                case Boolean:
                    bundle.putBoolean(entryKey, readableMap.getBoolean(entryKey));
                    break;
                case Number:
                    bundle.putDouble(entryKey, readableMap.getDouble(entryKey));
                    break;
                case String:
                    bundle.putString(entryKey, readableMap.getString(entryKey));
                    break;
                case Map:
                    bundle.putBundle(entryKey, readableMapToBundle(readableMap.getMap(entryKey)));
                    break;
            }
        }
        return bundle;
    }

    private void putArrayIntoBundle(Bundle bundle, String arrayKey, ReadableArray readableArray) {
        // An empty array has no element type to inspect, so it is stored as int[0].
        if (readableArray.size() == 0) {
            bundle.putIntArray(arrayKey, new int[0]);
            return;
        }

        // The type of the first element decides how every element is read and which array type is
        // stored.
        ReadableType mainType = readableArray.getType(0);
        if (mainType == ReadableType.Boolean) {
            boolean[] booleans = new boolean[readableArray.size()];
            for (int i = 0; i < readableArray.size(); i++) {
                booleans[i] = readableArray.getBoolean(i);
            }
            bundle.putBooleanArray(arrayKey, booleans);
            return;
        }

        if (mainType == ReadableType.Number) {
            long[] longs = new long[readableArray.size()];
            for (int i = 0; i < readableArray.size(); i++) {
                // Numbers are read through getInt and widened to long.
                longs[i] = readableArray.getInt(i);
            }
            bundle.putLongArray(arrayKey, longs);
            return;
        }

        if (mainType == ReadableType.String) {
            String[] strings = new String[readableArray.size()];
            for (int i = 0; i < readableArray.size(); i++) {
                strings[i] = readableArray.getString(i);
            }
            bundle.putStringArray(arrayKey, strings);
            return;
        }

        if (mainType == ReadableType.Map) {
            // Maps become an Object array of Bundles stored as a Serializable. If the first
            // element is null or an array, nothing is stored under the key.
            Object[] objects = new Object[readableArray.size()];
            for (int i = 0; i < readableArray.size(); i++) {
                objects[i] = readableMapToBundle(readableArray.getMap(i));
            }
            bundle.putSerializable(arrayKey, objects);
            return;
        }
    }

    /**
     * @return The toolbar height in DP as set in the current theme by android.R.attr.actionBarSize.
     */
    private int getToolbarHeightDp() {
        TypedArray styledAttributes = getReactApplicationContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}
        );
        // Falls back to 0 if the theme lacks actionBarSize. The TypedArray is recycled only after
        // the read, because recycle returns it for reuse.
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        // Converts pixels to dp using the screen density; for example, 168 px at density 3.0 gives
        // 56.
        return (int) PixelUtil.toDIPFromPixel(toolbarHeight);
    }

    /**
     * @return the ISO 639-1 language string for the device's locale, except for Chinese Traditional,
     * which is returned as zh-Hant
     */
    private String getLanguage(ReactContext reactContext) {
        Locale currentLocale = reactContext.getResources().getConfiguration().locale;
        // Lower-casing keeps the code uniform, while the check below compares the whole Locale.
        String language = currentLocale.getLanguage().toLowerCase();

        // Only an exact match with zh_TW gets the suffix. So zh_TW yields "zh-Hant", while zh_HK
        // or plain zh yield "zh".
        if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
            language = language + "-Hant";
        }

        return language;
    }
}

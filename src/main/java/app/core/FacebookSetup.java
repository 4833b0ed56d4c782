/*
 * When the SDK reports itself uninitialized, asks FacebookHelper for its app, whose first build
 * sets the SDK's application id.
 */
package app.core;

import android.app.AppGlobals;

import com.facebook.FacebookSdk;

/**
 * Initializes the Facebook SDK once per process (with the app id FacebookHelper holds) before its
 * access token is read or a post is made.
 */
public final class FacebookSetup {

    public static synchronized void ensureInitialized() {
        if (!FacebookSdk.isInitialized()) {
            FacebookHelper.getInstance(AppGlobals.getInitialApplication());
        }
    }
}

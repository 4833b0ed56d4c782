/*
 * Hooks through which a deep-link dispatch reports its outcome and asks about login state.
 */
package app.core;

import android.net.Uri;

public interface DeepLinkCallback {
    void onUnhandled();
    void onHandled(Uri uri, boolean success);
    boolean isLoggedIn();
    boolean shouldAskLogin();
    void onLoginNeeded(String url);
}

package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;

/**
 * The int arguments are page or activity ids passed through unchanged.
 */
public interface OnboardingTracker {
    void initialize(Application application);

    void trackActivity(Activity activity, int i);

    void trackEvent(Activity activity, int i, String str);

    void trackPage(Activity activity, int i);

    void trackPurchase(ContextWrapper contextWrapper, String str, String str2, String str3, Long l);

    void trackScreen(Activity activity, String str);

    void trackScreenEvent(Activity activity, RequestOptions requestOptions);
}

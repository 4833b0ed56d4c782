/*
 * Reporting hooks for onboarding: login, login conflict, registration, screen views, screen
 * events, generic events with three strings and a number, and tamper detection. Where each report
 * goes is left to the implementation.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;

/**
 * The int arguments are login types passed through unchanged.
 */
public interface OnboardingTracker {
    void trackTamperDetection(Application application);

    void trackRegistration(Activity activity, int i);

    void trackLogin(Activity activity, int i, String str);

    void trackLoginConflict(Activity activity, int i);

    void trackEvent(ContextWrapper contextWrapper, String str, String str2, String str3, Long l);

    void trackScreen(Activity activity, String str);

    void trackScreenEvent(Activity activity, RequestOptions requestOptions);
}

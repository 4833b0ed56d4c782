/*
 * Each of the seven OnboardingTracker methods has an empty body and ignores its arguments. It can
 * be passed wherever an OnboardingTracker is expected when nothing should be recorded, and calls
 * through it have no side effects.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;

public final class NullOnboardingTracker implements OnboardingTracker {
    @Override
    public final void trackLogin(Activity activity, int i, String str) {
    }

    @Override
    public final void trackLoginConflict(Activity activity, int i) {
    }

    @Override
    public final void trackRegistration(Activity activity, int i) {
    }

    @Override
    public final void trackScreen(Activity activity, String str) {
    }

    @Override
    public final void trackScreenEvent(Activity activity, RequestOptions requestOptions) {
    }

    @Override
    public final void trackEvent(ContextWrapper contextWrapper, String str, String str2, String str3, Long l) {
    }

    @Override
    public final void trackTamperDetection(Application application) {
    }
}

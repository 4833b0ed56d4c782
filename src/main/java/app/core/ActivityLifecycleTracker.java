/*
 * A router bound to its own new OnboardingActivityHandler; each tracker instance brings a separate
 * handler.
 */
package app.core;

/**
 * The application's second lifecycle callback: it takes the activities to the onboarding event
 * relay, which hands queued onboarding and screen events to the tracker once an activity is
 * resumed.
 */
public final class ActivityLifecycleTracker extends ActivityLifecycleRouter {
    public ActivityLifecycleTracker() {
        super(new OnboardingActivityHandler());
    }
}

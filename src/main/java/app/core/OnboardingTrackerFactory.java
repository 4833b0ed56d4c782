/*
 * Static holder of the tracker. It starts as a NullOnboardingTracker, so callers need no null
 * check before start-up replaces it.
 */
package app.core;

/**
 * Holds the one tracker the app reports to: the start-up puts the configuration's tracking
 * reporter here; until then calls go to a tracker that ignores them.
 */
public final class OnboardingTrackerFactory {
    public static OnboardingTrackerFactory instance;
    public OnboardingTracker tracker = new NullOnboardingTracker();
}

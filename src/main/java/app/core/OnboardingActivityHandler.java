/*
 * Buffers onboarding events that arrive on the EventBus and passes them to the shared tracker only
 * while an activity is resumed and not finishing. NamedValue events become login-conflict reports
 * and RequestOptions events become screen events. Each kind has its own static queue, which is
 * drained when an event arrives and again whenever an activity resumes. The handler registers
 * itself on the bus when an activity is created and holds the current activity weakly, clearing it
 * on pause so that nothing is sent while no activity is in front.
 */
package app.core;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnboardingActivityHandler implements ActivityLifecycleListener {
    // Events are queued until a resumed activity is available to hand them to the tracker
    private static final ConcurrentLinkedQueue<NamedValue> pendingOnboardingEvents = new ConcurrentLinkedQueue();
    /**
     * Static, so events queued through one handler instance are drained by whichever instance next
     * sees a resumed activity.
     */
    private static final ConcurrentLinkedQueue<RequestOptions> pendingScreenEvents = new ConcurrentLinkedQueue();
    /**
     * A weak reference does not keep the activity from being garbage collected; a collected
     * activity reads as null and blocks draining.
     */
    private WeakReference<Activity> activityRef;
    private boolean resumed;

    @Override
    public final void onActivityCreated(Activity activity) {
        // EventBus throws if the same subscriber registers twice, and this runs on every activity
        // creation.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // The reference and the flag must be set before draining, because both drain methods check
        // them and would otherwise leave the queues untouched.
        this.activityRef = new WeakReference(activity);
        this.resumed = true;
        drainOnboardingEvents();
        drainScreenEvents();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Once these are cleared, events that arrive while no activity is resumed stay queued
        // until the next onActivityResumed.
        this.resumed = false;
        this.activityRef = null;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    /**
     * Because the subscription is sticky, the most recent NamedValue posted as sticky before
     * registration is delivered as soon as the handler registers. Delivery runs on the main
     * thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NamedValue namedValue) {
        // The event is queued first, so it is kept when no resumed activity is available and sent
        // on the next resume.
        pendingOnboardingEvents.add(namedValue);
        drainOnboardingEvents();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RequestOptions requestOptions) {
        pendingScreenEvents.add(requestOptions);
        drainScreenEvents();
    }

    private void drainScreenEvents() {
        Activity activity = this.activityRef != null ? this.activityRef.get() : null;
        if (activity != null && !activity.isFinishing() && this.resumed) {
            // Polls until the queue is empty, so every queued event is sent in arrival order in
            // one pass.
            while (true) {
                RequestOptions requestOptions = pendingScreenEvents.poll();
                if (requestOptions == null) {
                    return;
                }
                // Creates the tracker factory on first use if none exists.
                if (OnboardingTrackerFactory.instance == null) {
                    OnboardingTrackerFactory.instance = new OnboardingTrackerFactory();
                }
                OnboardingTrackerFactory.instance.tracker.trackScreenEvent(activity, requestOptions);
            }
        }
    }

    private void drainOnboardingEvents() {
        Activity activity = this.activityRef != null ? this.activityRef.get() : null;
        if (activity != null && !activity.isFinishing() && this.resumed) {
            while (true) {
                NamedValue namedValue = pendingOnboardingEvents.poll();
                if (namedValue == null) {
                    return;
                }
                if (OnboardingTrackerFactory.instance == null) {
                    OnboardingTrackerFactory.instance = new OnboardingTrackerFactory();
                }
                // Only the value of the event is tracked, as the login type.
                OnboardingTrackerFactory.instance.tracker.trackLoginConflict(activity, namedValue.value);
            }
        }
    }
}

/*
 * Keeps started and destroyed flags and forwards each change to every registered listener; once
 * set, destroyed outranks started, as nothing here clears it.
 */
package app.core;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Passes a fragment's start, stop and destroy on to the request managers and targets listening.
 * Listeners are held weakly, so a finished target does not stay reachable through it.
 */
final class LifecycleHelper implements Lifecycle {
    /**
     * A listener must be strongly held elsewhere, or it can vanish from the set between calls.
     */
    private final Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean started;
    private boolean destroyed;

    /**
     * A listener added late is first told the state the lifecycle is in.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        // A listener added before any start, or after a stop, receives onStop.
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void onStart() {
        started = true;
        // Iterating a copy lets a listener add or remove listeners inside its callback without a
        // ConcurrentModificationException.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStart();
        }
    }

    void onStop() {
        started = false;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStop();
        }
    }

    void onDestroy() {
        destroyed = true;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy();
        }
    }
}

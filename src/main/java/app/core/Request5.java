/*
 * Holds a request's fixed identity (owner, key, producer, caller context, listener) and its
 * changeable prefetch, priority, intermediate and cancelled state, all guarded by the object's
 * monitor. Each setter and cancel updates state under the lock and returns a snapshot of the
 * subscribers only when the value actually changed, or null when it did not. The caller then
 * passes that list to the matching static notify method outside the lock. notifyX methods ignore
 * null, so an unchanged state notifies nobody.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class Request5 implements Request4 {
    public final RequestSpec owner;
    public final String key;
    private final RequestProducer producer;
    public final Object callerContext;
    private final RequestSpec.Listener listener;

    private boolean prefetch;
    private RequestPriority priority;
    private boolean intermediate;

    private boolean cancelled;

    /**
     * Subscribers are only ever added, never removed, and every snapshot includes all of them.
     */
    private final List<RequestCallbacks> subscribers;

    public Request5(
            RequestSpec owner,
            String key,
            RequestProducer producer,
            Object callerContext,
            RequestSpec.Listener
            listener,
            boolean prefetch,
            boolean intermediate,
            RequestPriority priority) {
        this.owner = owner;
        this.key = key;
        this.producer = producer;
        this.callerContext = callerContext;
        this.listener = listener;
        this.prefetch = prefetch;
        this.priority = priority;
        this.intermediate = intermediate;
        cancelled = false;
        subscribers = new ArrayList<RequestCallbacks>();
    }

    @Override
    public final RequestSpec getOwner() {
        return owner;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final RequestProducer getProducer() {
        return producer;
    }

    @Override
    public final Object getCallerContext() {
        return callerContext;
    }

    @Override
    public final RequestSpec.Listener getListener() {
        return listener;
    }

    @Override
    public final synchronized boolean isPrefetch() {
        return prefetch;
    }

    @Override
    public final synchronized RequestPriority getPriority() {
        return priority;
    }

    @Override
    public final synchronized boolean isIntermediate() {
        return intermediate;
    }

    @Override
    public final void addCallback(final NoOpCallback callback) {
        // The cancelled flag is read under the same lock as the add, so a callback added during
        // cancel gets either the cancel snapshot or the immediate call below.
        final boolean isCancelled;
        synchronized (this) {
            subscribers.add(callback);
            isCancelled = cancelled;
        }
        if (isCancelled) {
            // Runs outside the lock so a callback may call back into this request without
            // deadlock.
            callback.onCancel();
        }
    }

    public final synchronized ArrayList setPrefetch(boolean value) {
        // Example: setPrefetch(true) while already true returns null, and notifyPrefetch(null)
        // does nothing.
        if (value == prefetch) {
            return null;
        }
        this.prefetch = value;
        return new ArrayList<RequestCallbacks>(subscribers);
    }

    public final synchronized ArrayList setPriority(RequestPriority value) {
        // Compared by reference, so only a different RequestPriority object counts as a change.
        if (value == priority) {
            return null;
        }
        this.priority = value;
        return new ArrayList<RequestCallbacks>(subscribers);
    }

    public final synchronized ArrayList setIntermediate(boolean value) {
        if (value == intermediate) {
            return null;
        }
        this.intermediate = value;
        return new ArrayList<RequestCallbacks>(subscribers);
    }

    public final synchronized ArrayList cancel() {
        // Cancelling again returns null, so onCancel fires once per subscriber through this path.
        if (cancelled) {
            return null;
        }
        this.cancelled = true;
        return new ArrayList<RequestCallbacks>(subscribers);
    }

    /**
     * Called with the list from cancel, after the lock is released.
     */
    public static void notifyCancelled(final ArrayList<RequestCallbacks> callbacks) {
        if (callbacks == null) return;
        for (RequestCallbacks callback : callbacks) {
            callback.onCancel();
        }
    }

    public static void notifyPrefetch( final ArrayList<RequestCallbacks> callbacks) {
        if (callbacks == null) return;
        for (RequestCallbacks callback : callbacks) {
            callback.onPrefetch();
        }
    }

    public static void notifyIntermediate(final ArrayList<RequestCallbacks> callbacks) {
        if (callbacks == null) return;
        for (RequestCallbacks callback : callbacks) {
            callback.onIntermediate();
        }
    }

    public static void notifyPriority(final ArrayList<RequestCallbacks> callbacks) {
        if (callbacks == null) return;
        for (RequestCallbacks callback : callbacks) {
            callback.onPriority();
        }
    }
}

/*
 * Singleton that runs queued ReadyListener callbacks on the Android main thread. Listeners are
 * stored in the public pendingListeners set. When dispatchTask runs, it calls each one once and
 * then empties the set. removeListener and the task both assert the main thread, which keeps
 * access to the unsynchronized HashSet on one thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class MainThreadDispatcher {
    public static abstract interface ReadyListener {
        public abstract void onReady();
    }

    public final Set<MainThreadDispatcher.ReadyListener> pendingListeners;
    public final Runnable dispatchTask;

    public final Handler handler;

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static MainThreadDispatcher instance = null;

    public MainThreadDispatcher() {
        pendingListeners = new HashSet();
        dispatchTask = new Runnable() {
            @Override
            public void run() {
                assertMainThread();

                // Listeners must not call removeListener from onReady, since changing the set
                // during this loop throws ConcurrentModificationException.
                for (final ReadyListener listener : pendingListeners) {
                    listener.onReady();
                }
                pendingListeners.clear();
            }
        };

        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized MainThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new MainThreadDispatcher();
        }
        return instance;
    }

    public final void removeListener(ReadyListener listener) {
        assertMainThread();
        pendingListeners.remove(listener);
    }

    /**
     * Compares the current thread with the main looper's thread and throws IllegalStateException
     * on any other thread.
     */
    public static void assertMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException();
        }
    }
}

/*
 * add only posts to the handler, so the list and current change on the handler's thread;
 * processQueue starts the next event there when the queue is running, idle and non-empty. Each
 * event gets a CloseListener whose completion is posted back and ends the event only if it is
 * still the current one.
 */
package app.core;

import android.os.Handler;

import java.util.LinkedList;

/**
 * An activity's queue of hints: while running (between onStart and onStop) it shows one
 * QueueEvent at a time, on the handler's thread, and the next when that one has closed.
 */
public final class HintQueue {

    public interface CloseListener {
        void complete(boolean finished);
    }

    private final Handler handler;
    private final LinkedList<QueueEvent> pending = new LinkedList<>();
    public QueueEvent current;
    /**
     * Set by the owner; setting it to true starts nothing by itself, so processQueue has to be
     * called afterwards.
     */
    public boolean running;

    public HintQueue(Handler handler) {
        this.handler = handler;
    }

    public void add(final QueueEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pending.add(event);
                processQueue();
            }
        });
    }

    public void processQueue() {
        if (!running || current != null || pending.isEmpty()) {
            return;
        }
        final QueueEvent event = pending.poll();
        current = event;
        event.run(new CloseListener() {
            @Override
            public void complete(boolean finished) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A completion from an event that clear removed, or a second completion of
                        // the same event, finds current changed and is ignored.
                        if (current == event) {
                            current = null;
                            processQueue();
                        }
                    }
                });
            }
        });
    }

    /** Drops the waiting events and takes the one on screen away. */
    public void clear() {
        // Runs without posting, so it belongs on the handler's thread like the rest of the queue's
        // changes.
        pending.clear();
        if (current != null) {
            current.release();
            current = null;
        }
    }
}

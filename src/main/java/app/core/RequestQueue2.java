package app.core;

import android.os.Handler;

import java.util.LinkedList;

/**
 * An activity's event queue: events run one after another on the handler, and only while the
 * queue is running (between the activity's onStart and onStop).
 */
public final class RequestQueue2 {
    private final Handler handler;
    private final LinkedList<QueueEvent> events = new LinkedList<QueueEvent>();
    public boolean running;
    public QueueEvent current;

    public RequestQueue2(Handler handler) {
        this.handler = handler;
    }

    public void add(QueueEvent event) {
        events.add(event);
        processQueue();
    }

    /**
     * Starts the next waiting event when the queue runs and the current event is done.
     */
    public void processQueue() {
        if (!running || (current != null && current.isRunning()) || events.isEmpty()) {
            return;
        }
        current = events.poll();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (running && current != null) {
                    current.run();
                }
            }
        });
    }

    public void clear() {
        events.clear();
        current = null;
    }
}

package app.core;

/**
 * One unit of work in an activity's event queue; the queue starts the next one only after this one
 * no longer runs.
 */
public interface QueueEvent extends Runnable {
    boolean isRunning();
}

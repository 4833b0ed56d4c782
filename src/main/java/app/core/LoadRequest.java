/*
 * Lifecycle calls for one load, with queries for whether it is running, failed, finished with a
 * resource or cancelled.
 */
package app.core;

/**
 * One image load: started, paused, cleared and recycled by its owner.
 */
public interface LoadRequest {
    void begin();

    void pause();

    void clear();

    boolean isRunning();

    boolean isFailed();

    boolean isResourceSet();

    boolean isCancelled();

    void recycle();
}

/*
 * Each method names one kind of change, and none of them carries the new value.
 */
package app.core;

/**
 * Hears the changes of a running request: cancelled, prefetch, intermediate results, priority.
 */
public interface RequestCallbacks {
    void onCancel();

    void onPrefetch();

    void onIntermediate();

    void onPriority();
}

/*
 * PrioritizedItem at priority 1 that also stores an immutable timestamp.
 */
package app.core;

public final class TimedItem extends PrioritizedItem {
    private final long timestamp;

    public TimedItem(long j) {
        super(Integer.valueOf(1));
        this.timestamp = j;
    }
}

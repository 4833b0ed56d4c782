/*
 * An immutable pair of an id and a shown-at time, both set once in the constructor.
 */
package app.core;

/**
 * One hint or step that has been shown: its id and when it was shown last (ms since the epoch).
 */
public final class Frame {
    public final long id;
    public final long shownAt;

    public Frame(long id, long shownAt) {
        this.id = id;
        this.shownAt = shownAt;
    }
}

/*
 * Orders items by ascending priority alone; label is ignored, and comparing with another type
 * throws ClassCastException.
 */
package app.core;

public final class PrioritizedItem2 implements Comparable {
    public int priority = 0;
    public String label  = "";

    @Override
    public final int compareTo(Object other) {
        PrioritizedItem2 item = (PrioritizedItem2) other;
        return new Integer(this.priority).compareTo(Integer.valueOf(item.priority));
    }
}

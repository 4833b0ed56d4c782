/*
 * Orders items by ascending Integer priority; a null argument ranks below this item, and a null
 * own priority ranks this item first.
 */
package app.core;

public abstract class PrioritizedItem implements Comparable {
    private Integer priority;

    @Override
    public int compareTo(Object obj) {
        PrioritizedItem prioritizedItem = (PrioritizedItem) obj;
        if (prioritizedItem == null) {
            return 1;
        }
        return this.priority == null ? -1 : this.priority.compareTo(prioritizedItem.priority);
    }

    public PrioritizedItem(Integer n) {
        this.priority = n;
    }
}

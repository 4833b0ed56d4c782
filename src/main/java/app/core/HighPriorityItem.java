/*
 * PrioritizedItem fixed at priority 1; adds no state or behavior.
 */
package app.core;

public final class HighPriorityItem extends PrioritizedItem {
    public HighPriorityItem() {
        super(Integer.valueOf(1));
    }
}

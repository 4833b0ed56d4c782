/*
 * Holds a single public, mutable int and nothing else.
 */
package app.core;

/**
 * An event carrying one int value (a login type), relayed to the tracker once an activity runs.
 */
public final class NamedValue {
    public int value;
}

/*
 * Three measurement modes: undefined, an exact size, or an upper bound.
 */
package app.core;

public enum MeasureSpecMode {
    UNDEFINED,
    EXACTLY,
    AT_MOST
}

/*
 * A single instance is owned by the adapter and refreshed before each row is drawn.
 */
package app.core;

/**
 * What a drawer row needs to know about the list when it is drawn: the selected position.
 */
public final class DrawerItemState {
    public int selectedPosition = -1;
}

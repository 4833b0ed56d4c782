package app.core;

/**
 * Posted on the default EventBus when the configuration's drawer items change; the drawer
 * rebuilds its list.
 */
public final class DrawerItemsChangedEvent {
}

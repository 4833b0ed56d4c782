package app.core;

/**
 * Marks a node in the tree of image request managers that LifecycleFragment keeps; it declares
 * nothing to call.
 */
interface LifecycleListener {
}

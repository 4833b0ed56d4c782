/*
 * Implements LifecycleListener while declaring no fields or methods of its own.
 */
package app.core;

final class MarkerImpl implements LifecycleListener {
}

package app.core;

/**
 * Wraps a listener.
 */
public interface ListenerWrapper {
}

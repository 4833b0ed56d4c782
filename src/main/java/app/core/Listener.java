package app.core;

/**
 * A listener, here one that carries the ListenerWrapper it came with.
 */
public interface Listener {
}

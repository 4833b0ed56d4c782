package app.core;

/**
 * Hears the events of a VideoPlayer's video view.
 */
public interface VideoListener {
}

package app.core;

/**
 * How urgently a request is served.
 */
public enum RequestPriority {
}

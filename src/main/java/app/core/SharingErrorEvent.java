/*
 * Wraps the failure's exception unchanged; receivers read it from the public field.
 */
package app.core;

/**
 * Sticky event: loading the post text from the web API failed.
 */
public final class SharingErrorEvent {
    public final Exception exception;

    public SharingErrorEvent(Exception exception) {
        this.exception = exception;
    }
}

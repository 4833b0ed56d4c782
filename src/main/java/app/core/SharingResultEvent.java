/*
 * Carries nothing but the listener, which receivers call with the sharing info.
 */
package app.core;

/**
 * Sticky event for the sharing screen: the listener gets the screen's sharing info.
 */
public final class SharingResultEvent {
    public final ResultListener listener;

    public SharingResultEvent(ResultListener listener) {
        this.listener = listener;
    }
}

/*
 * Groups the callback interfaces of the message dialogs; CloseListener hears when the messages
 * leave the screen.
 */
package app.core;

/** Callbacks of the message queue's dialogs. */
public final class MessageCallbacks {

    /**
     * Told when the messages leave the screen: finished is true once the dialog closed, false when
     * a link message opened its page instead.
     */
    public interface CloseListener {
        void onClose(boolean finished);
    }
}

/*
 * A Runnable that looks up the host's callbacks when it runs, not when it is built, and passes
 * them the host's activity.
 */
package app.core;

/**
 * Asks the app, on its main thread, to show its friend management.
 */
public final class FriendManagementAction implements Runnable {

    private final ContentHost host;

    public FriendManagementAction(ContentHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        ContentHost.Callbacks callbacks = host.callbacks.getTarget();
        // getTarget can give null; then the run does nothing.
        if (callbacks != null) {
            callbacks.showFriendManagement(host.activity);
        }
    }
}

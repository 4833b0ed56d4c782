/*
 * When run, it reads the host's callbacks through getTarget, does nothing if that returns null,
 * and otherwise reports the error with the host's activity.
 */
package app.core;

/**
 * Tells the app, on its main thread, that the web API refused the user's session.
 */
public final class UserAuthErrorAction implements Runnable {

    private final ContentHost host;

    public UserAuthErrorAction(ContentHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        ContentHost.Callbacks callbacks = host.callbacks.getTarget();
        if (callbacks != null) {
            callbacks.onUserAuthError(host.activity);
        }
    }
}

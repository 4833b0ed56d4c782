/*
 * Defers the progress call so that it can be posted and run later; run reaches the view through
 * the controller at that moment.
 */
package app.core;

/**
 * Shows the login screen's progress while a request runs.
 */
public final class ShowProgressRunnable implements Runnable {
    private final LoginController controller;

    public ShowProgressRunnable(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.view.onProgressShown();
    }
}

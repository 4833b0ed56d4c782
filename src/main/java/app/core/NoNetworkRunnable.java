/*
 * Run on the login controller's view: the progress is hidden first, then the message is shown as
 * an error.
 */
package app.core;

/**
 * Tells the login screen that there is no network: its progress ends and the message shows.
 */
public final class NoNetworkRunnable implements Runnable {
    private final LoginController controller;
    private final String message;

    public NoNetworkRunnable(LoginController controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        controller.view.onProgressHidden();
        controller.view.showError(message);
    }
}

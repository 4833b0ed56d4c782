/*
 * Receives the outcome of a request made for the login controller and updates its view. Progress
 * is hidden first on both paths. Success shows the sent message through showError and moves the
 * view on, and failure picks its message from the status code.
 */
package app.core;

import com.dradatro.android.heartrate.R;

/**
 * The answer to the password reset request of the login screen: on success the email page returns
 * to the login form, on failure the error shows.
 */
public final class DeleteAccountCallback implements RequestCallback {
    private final LoginController controller;

    public DeleteAccountCallback(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(int statusCode, Object response) {
        controller.view.onProgressHidden();
        controller.view.showError(controller.activity.getString(R.string.forgot_password_email_sent));
        controller.view.onEmailSent();
    }

    @Override
    public void onError(int statusCode, Exception exception, String response) {
        controller.view.onProgressHidden();
        // 404: the server knows no user of this email.
        controller.view.showError(controller.activity.getString(statusCode == 404
                ? R.string.invalid_email : R.string.network_error_server));
    }
}

package app.core;

import com.facebook.login.LoginClient;

/**
 * Forwards each completed login result to the controller it was created for.
 */
final class LoginResultCallback implements LoginClient.OnCompletedListener {

	LoginResultCallback(LoginController controller) {
		outer = controller;
	}

	@Override
	public final void onCompleted(LoginClient.Result result) {
		// Passes the result on unchanged, together with the owning controller.
		LoginController.access$3800(outer, result);
	}

	final LoginController outer;
}

/*
 * Holds the LoginController it was given, as a LoginClient.If implementation.
 */
package app.core;

import com.facebook.login.LoginClient;

final class LoginListener implements LoginClient.If {

	LoginListener(LoginController controller) {
		outer = controller;
	}

	final LoginController outer;
}

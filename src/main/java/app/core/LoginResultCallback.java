/*
 * Receives the Facebook login outcome for a LoginController. Both outcomes clear its
 * facebookLoginRunning flag. Success forwards the access token to loginWithProvider, and failure
 * shows a server network error unless the user canceled.
 */
package app.core;

import com.dradatro.android.heartrate.R;
import com.dradatro.android.interfaces.FacebookLoginListener;

final class LoginResultCallback implements FacebookLoginListener {

	LoginResultCallback(LoginController controller) {
		outer = controller;
	}

	@Override
	public final void onLoginSucceeded(String accessToken, long expires) {
		// Passes the token on unchanged to the web API's login with the provider.
		outer.facebookLoginRunning = false;
		outer.loginWithProvider(ServerApi.LoginProvider.Facebook, accessToken);
	}

	@Override
	public final void onLoginFailed(boolean isCanceled, Exception exception) {
		outer.facebookLoginRunning = false;
		if (!isCanceled) {
			outer.view.showError(outer.activity.getString(R.string.network_error_server));
		}
	}

	final LoginController outer;
}

/*
 * Connects a login screen to the Google Play services Credentials API, through a GoogleApiClient
 * that is auto-managed by the host activity. requestCredentials fetches a saved credential and
 * routes it by account type to SmartLockCallback. saveCredential stores a credential after login
 * and always ends in onSaveFinished. The host must forward onActivityResult, because any
 * resolution UI reports back through request codes 1851 to 1853. The instance flags
 * resolutionPending and requestInProgress, together with the static autoSignInDisabled, control
 * when a new request is allowed.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.dradatro.android.heartrate.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

public final class SmartLockHelper implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

	private AppCompatActivity activity;
	private GoogleApiClient apiClient;
	private SmartLockCallback callback;
	/**
	 * Set after a resolution UI is started and cleared on any forwarded activity result; while
	 * true, new requests are skipped.
	 */
	public boolean resolutionPending = false;
	/**
	 * Static, so it applies across instances; it blocks requestCredentials until the next
	 * onConnected consumes it.
	 */
	private static boolean autoSignInDisabled = false;
	/**
	 * Set when a request starts and never cleared in this class, so each instance issues at most
	 * one credential request.
	 */
	private boolean requestInProgress = false;
	private LoginMode loginMode;
	/**
	 * When true, a finished request still calls onRequestFinished, but its result is otherwise
	 * ignored.
	 */
	public boolean requestSuppressed = false;

	public SmartLockHelper(DradatroBaseFragmentActivity hostActivity, LoginController loginController) {
		activity = hostActivity;
		callback = loginController;
		if (apiClient != null) {
			apiClient.stopAutoManage(hostActivity);
		}

		// enableAutoManage ties connecting and disconnecting to the activity lifecycle and sends
		// unresolved connection failures to onConnectionFailed.
		apiClient = new GoogleApiClient.Builder(hostActivity).addConnectionCallbacks(this)
				.enableAutoManage(hostActivity, this).addApi(Auth.CREDENTIALS_API).build();
	}

	/**
	 * mode is kept in loginMode for the 1853 activity result. Each outcome reaches onSaveFinished:
	 * at once when not connected, from onSuccess or onUnresolvableFailure, or through
	 * onActivityResult after a resolution.
	 */
	public final void saveCredential(Credential.Builder builder,
			final LoginMode mode) {
		loginMode = mode;
		if (!apiClient.isConnected()) {
			Logger.forTag("SSO SLH").warn(
					"saveCredential > FAILURE: Api Client not connected!");
			callback.onSaveFinished(mode);
			return;
		}

		UserSession profile = UserSession.getInstance();

		String accountName = "save credential > Account Name: "
				+ profile.firstName.get() + " "
				+ profile.lastName.get();
		Logger.forTag("SSO SLH").debug(accountName);
		String profilePicture = "save credential > Profile picture: " + profile.avatarUrl.get();
		Logger.forTag("SSO SLH").debug(profilePicture);
		// Login-type codes 3 and 5 match the googleplus and docomo provider codes. Only those
		// logins attach a profile picture, and only when an avatar URL exists.
		if ((profile.loginType.get().equals(3) || profile.loginType.get().equals(5))
				&& !TextUtils.isEmpty(profile.avatarUrl.get())) {
			builder.setProfilePictureUri(Uri.parse(profile.avatarUrl
					.get()));
		}

		if (profile.isLoggedIn()) {
			builder.setName(activity.getString(R.string.dradatro));
		}
		else {
			builder.setName(profile.getLoginTypeName(activity));
		}

		final Credential credential = builder.build();
		String credentialToSave = "credential to save: " + credential.toString();
		Logger.forTag("SSO SLH").debug(credentialToSave);
		String credentialsClientState = "credentialsApiClient isConnected " + apiClient.isConnected();
		Logger.forTag("SSO SLH").debug(credentialsClientState);
		PendingResult pendingResult = Auth.CredentialsApi.save(apiClient, credential);
		// ResolvingResultCallbacks starts any resolution under request code 1853, which
		// onActivityResult matches to finish the save.
		pendingResult.setResultCallback(new ResolvingResultCallbacks<Status>(activity, 1853) {
			@Override
			public final void onSuccess(@NonNull Status status) {
				String credentialSave = "saveCredential > SUCCESS:" + status;
				Logger.forTag("SSO SLH").debug(credentialSave);
				if (callback != null) {
					callback.onSaveFinished(mode);
				}
			}

			@Override
			public final void onUnresolvableFailure(@NonNull Status status) {
				String credentialSave = "saveCredential > FAILURE:" + status;
				Logger.forTag("SSO SLH").warn(credentialSave);
				if (callback != null) {
					callback.onSaveFinished(mode);
				}
			}
		});
	}

	public final void requestCredentials() {
		// Later guards skip a request when an account already exists on the device or when the
		// session setting turns the feature off.
		if (requestInProgress || resolutionPending || autoSignInDisabled) {
			return;
		}

		if (DeviceAccountHandler.getInstance(activity).accountExists()) {
			return;
		}

		if (AppSession.instance == null) {
			AppSession.instance = new AppState();
		}
		if (!AppSession.instance.smartLockEnabled.get()) {
			return;
		}

		// It is paired with onRequestFinished in the result callback, which runs before the
		// suppression check so the caller always sees the end.
		callback.onRequestStarted();
		requestInProgress = true;

		// Besides password logins, three federated account types are requested, and
		// handleCredentialRetrieved routes on the same strings.
		CredentialRequest request = new CredentialRequest.Builder()
				.setPasswordLoginSupported(true)
				.setAccountTypes("https://accounts.google.com",
						"https://www.facebook.com",
						"https://www.nttdocomo.co.jp").build();

		PendingResult pendingResult = Auth.CredentialsApi.request(apiClient, request);
		pendingResult.setResultCallback(new ResultCallback() {
			@Override
			public final void onResult(Result result) {
				final CredentialRequestResult successful = (CredentialRequestResult) result;
				callback.onRequestFinished();
				if (requestSuppressed) {
					return;
				}
				Status status = successful.getStatus();
				// Success hands the credential on. RESOLUTION_REQUIRED opens the chooser under
				// code 1852, at most once at a time. NETWORK_ERROR reports only when the device is
				// offline. Any other status is only logged.
				if (status.isSuccess()) {
					handleCredentialRetrieved(successful.getCredential());
				} else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
					// Start the resolution of the request, if it has one.
					if (!resolutionPending) {
						try {
							if (status.hasResolution()) {
								status.startResolutionForResult(activity, 1852);
								// The flag is set only if the resolution started without throwing,
								// so a failed launch does not block later requests.
								resolutionPending = true;
							} else {
								Logger.forTag("SSO SLH").error(
										"Could Not Resolve Error. STATUS: FAIL");
							}
						} catch (IntentSender.SendIntentException e) {
							// Could not resolve the request
							Logger.forTag("SSO SLH").error(
									"STATUS: Failed to send resolution.", e);
						}
					}
				} else if (status.getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
					if (callback != null) {
						ConnectivityManager __cm = (ConnectivityManager) activity
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						// A null active network counts as offline.
						NetworkInfo __netInfo = __cm.getActiveNetworkInfo();
						boolean isOnline = __netInfo != null
								&& __netInfo.isConnectedOrConnecting();
						if (!isOnline) {
							callback.onError(activity.getString(R.string.no_network));
						}
					}
				} else {
					String message = "";
					if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
						message = "SIGN IN REQUIRED (Smart Lock does not have saved accounts)";
					}
					String logMessage = "Unhandled status code: " + status.getStatusCode() + " > " + message;
					Logger.forTag("SSO SLH").warn(logMessage);
				}
			}
		});
	}

	@Override
	public final void onConnected(@Nullable Bundle bundle) {
		// Disabling auto sign-in needs a connected client, so the static flag is consumed here and
		// then reset.
		if (autoSignInDisabled) {
			Auth.CredentialsApi.disableAutoSignIn(apiClient);
			autoSignInDisabled = false;
		}
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		Logger.forTag("SSO SLH").debug("credentials api onConnectionSuspended");
	}

	@Override
	public final void onConnectionFailed(@NonNull ConnectionResult result) {
		Logger.forTag("SSO SLH").debug("credentials api onConnectionFailed");
	}

	/**
	 * The pending flag is cleared for any request code. 1851 triggers Google login whatever the
	 * result code. 1852 handles the chosen credential only on RESULT_OK. 1853 logs the save
	 * outcome and reports it with the mode stored by saveCredential.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		resolutionPending = false;
		if (requestCode == 1851) {
			if (callback != null) {
				callback.onGoogleLogin();
			}
		} else if (requestCode == 1852
				&& resultCode == Activity.RESULT_OK) {
			Credential credential = data
					.getParcelableExtra(Credential.EXTRA_KEY);
			handleCredentialRetrieved(credential);
		} else if (requestCode == 1853) {
			if (resultCode == Activity.RESULT_OK) {
				Logger.forTag("SSO SLH").debug("Credential Save: OK");
			} else {
				Logger.forTag("SSO SLH").error("Credential Save: NOT OK");
			}

			if (callback != null) {
				callback.onSaveFinished(loginMode);
			}
		}
	}

	public static void setAutoSignInDisabled() {
		autoSignInDisabled = true;

	}

	/**
	 * Nothing is dispatched once the activity is finishing. Account types not listed are treated
	 * as password credentials, passing the id and the password.
	 */
	private void handleCredentialRetrieved(Credential credential) {
		if (credential != null) {
			final String accountType = credential.getAccountType();
			final String loginName = credential.getId();
			String credentialRetrieved = "onCredentialRetrieved > handling "
					+ accountType + " credential: "
					+ loginName;
			Logger.forTag("SSO SLH").debug(credentialRetrieved);

			if (callback != null && activity != null && !activity.isFinishing()) {
				if ("https://accounts.google.com".equals(accountType)) {
					callback.onGoogleLogin();
				} else if ("https://www.facebook.com"
						.equals(accountType)) {
					callback.onFacebookLogin();
				} else if ("https://www.nttdocomo.co.jp"
						.equals(accountType)) {
					callback.onDocomoLogin();
				} else {
					callback.onPasswordLogin(loginName,
							credential.getPassword());
				}
			}

		} else {
			Logger.forTag("SSO SLH").debug("credential is null!");
		}
	}

	public enum LoginMode {
		LOGIN, NEW_USER_LOGIN, REGISTRATION
	}

	public interface SmartLockCallback {
		public void onRequestStarted();

		public void onRequestFinished();

		public void onPasswordLogin(String email, String password);

		public void onGoogleLogin();

		public void onFacebookLogin();

		public void onDocomoLogin();

		public void onError(String error);

		void onSaveFinished(LoginMode loginMode);
	}
}

/*
 * Drives the login screen. Each login path checks connectivity, shows progress and runs its
 * request, and every success goes through fetchProfile, then onLoggedIn, then an optional Smart
 * Lock save, then onSaveFinished. Email and password are held in fields between the request and
 * the save, so only the email and registration paths offer a credential. Activity results must be
 * passed to handleActivityResult, which feeds the Smart Lock helper, the Facebook helper, and the
 * registration and Google sign-in branches. Registration ends in the view's
 * onRegistrationComplete; every other mode opens the next screen and finishes the activity.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.heartrate.R;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

/**
 * Does the login screen's work for its view: the email login and password reset against the web
 * API, the provider logins, the sign-in with an existing device account, Smart Lock's credentials,
 * and the results of the registration and sign-in screens it opens.
 */
public final class LoginController implements SmartLockHelper.SmartLockCallback {

    /**
     * The login screen as the controller drives it.
     */
    public interface LoginView {
        void initViews();

        void onProgressShown();

        void onProgressHidden();

        /**
         * The login went through; the credential is being offered to Smart Lock.
         */
        void onLoginSuccess();

        /**
         * The credential was handled; the screen is about to be left.
         */
        void onLoginFinished();

        void onRegistrationComplete();

        /**
         * The password reset email is on its way.
         */
        void onEmailSent();

        void showError(String message);

        void showLoginHint(String email);
    }

    /**
     * Whether a Smart Lock credential request is running.
     */
    public static final class RequestState {
        /**
         * Set by onRequestStarted and cleared by onRequestFinished; the field is package-private,
         * so outside callers only see isPending.
         */
        boolean pending = false;

        public boolean isPending() {
            return pending;
        }
    }

    /**
     * These request codes are checked in handleActivityResult. Every result also goes to the Smart
     * Lock helper and, once started, the Facebook helper, so a code matching theirs would reach
     * two handlers.
     */
    static final int REQUEST_REGISTRATION = 0;
    static final int REQUEST_GOOGLE_SIGN_IN = 1854;

    public final DradatroBaseFragmentActivity activity;
    public final LoginView view;
    public final SmartLockHelper credentialLoginManager;
    public final RequestState requestState = new RequestState();
    /**
     * Whether the main activity opens once the login is done.
     */
    public boolean showOnboarding = true;
    public boolean startupHandled = false;
    /**
     * Set when a Facebook login begins and not cleared here, so from then on every activity result
     * also goes to the Facebook helper.
     */
    public boolean facebookLoginRunning = false;
    /**
     * Whether the registration shows its newer form.
     */
    public boolean useNewVersion = false;
    /**
     * Taken from a cancelled registration's result and passed to trackLogin at the next login.
     */
    public String lastScreenName;
    /**
     * The email login's credentials, offered to Smart Lock once the login went through.
     */
    private String loginEmail;
    /**
     * Both stay null until an email login or registration sets them; onLoggedIn saves a credential
     * only when both are non-null.
     */
    private String loginPassword;

    public LoginController(DradatroBaseFragmentActivity activity, LoginView view) {
        this.activity = activity;
        this.view = view;
        // Passing this registers the controller as the helper's SmartLockCallback, whose methods
        // are the @Override ones below.
        this.credentialLoginManager = new SmartLockHelper(activity, this);
    }

    /**
     * At the screen's start: signs in with the device account of a sibling app once the login
     * screen was shown before. True when it did and the screen is left.
     */
    public boolean checkStartup() {
        // Created lazily, so loginScreenShown can be read even before anything else set up the
        // session preferences.
        if (AppSession.preferences == null) {
            AppSession.preferences = new AppState();
        }
        // handleStartup runs only when the login screen was shown before; otherwise false comes
        // back without touching device accounts.
        return AppSession.preferences.loginScreenShown.get() && handleStartup();
    }

    /**
     * Signs in with an existing device account and goes on into the app; false when nobody is
     * logged in there or someone is logged in here already.
     */
    public boolean handleStartup() {
        DeviceAccountHandler deviceAccounts = DeviceAccountHandler.getInstance(activity);
        // Either condition aborts before any navigation, so the screen stays open.
        if (UserSession.getInstance().isAnyLoginConnected() || !deviceAccounts.accountExists()) {
            return false;
        }
        deviceAccounts.loginUsingActiveDeviceAccount(true);
        // Navigation comes before finish, so the result and the main activity are set while this
        // activity is still alive.
        new LoginNavigator(activity).start(showOnboarding);
        activity.finish();
        return true;
    }

    private boolean isOnline() {
        // A network that is still connecting counts as online; no active network at all counts as
        // offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        // The error is posted to the UI thread, so isOnline may be called from any thread; callers
        // simply return on false.
        activity.runOnUiThread(new NoNetworkRunnable(this, activity.getString(R.string.no_network)));
        return false;
    }

    @Override
    public void onPasswordLogin(String email, String password) {
        if (!isOnline()) {
            return;
        }
        // Stored before the request so that onLoggedIn, reached after the web login and profile
        // refresh, can offer them to Smart Lock.
        loginEmail = email;
        loginPassword = password;
        activity.runOnUiThread(new ShowProgressRunnable(this));
        // The email given to LoginHandler makes handleLoginResponse store it in the user session.
        ServerApi.loginUser(new LoginUserRequest2(email, password), null,
                new LoginHandler(ServerApi.LoginProvider.Dradatro, SmartLockHelper.LoginMode.LOGIN, email));
    }

    @Override
    public void onFacebookLogin() {
        if (!isOnline()) {
            return;
        }
        facebookLoginRunning = true;
        FacebookHelper.getInstance(activity).authorize(activity, new LoginResultCallback(this));
    }

    @Override
    public void onGoogleLogin() {
        if (!isOnline()) {
            return;
        }
        // Only the email scope is requested; the result comes back to handleActivityResult under
        // REQUEST_GOOGLE_SIGN_IN.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    /**
     * The carrier's sign-in service is not part of the app; its login reports it unreachable.
     */
    @Override
    public void onDocomoLogin() {
        view.showError(activity.getString(R.string.docomo_connect_error_dradatro_unreachable_message));
    }

    /**
     * The web API's login with a provider's token.
     */
    void loginWithProvider(ServerApi.LoginProvider provider, String token) {
        activity.runOnUiThread(new ShowProgressRunnable(this));
        // The request carries the token and the default locale's country; its other two fields are
        // null.
        ServerApi.loginWithProvider(provider, new LoginV2Request2(null, token, Locale.getDefault().getCountry(), null),
                new LoginHandler(provider, SmartLockHelper.LoginMode.LOGIN, null));
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The Smart Lock helper sees every result first, whatever the request code.
        credentialLoginManager.onActivityResult(requestCode, resultCode, data);
        if (facebookLoginRunning) {
            FacebookHelper.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_REGISTRATION) {
            if (resultCode == Activity.RESULT_OK) {
                // The registration screen registered and logged in the new user.
                loginEmail = data.getStringExtra("email");
                loginPassword = data.getStringExtra("password");
                activity.runOnUiThread(new ShowProgressRunnable(this));
                // REGISTRATION makes onSaveFinished call onRegistrationComplete instead of leaving
                // the screen.
                fetchProfile(SmartLockHelper.LoginMode.REGISTRATION);
            } else if (data != null && data.hasExtra("last_shown_screen")) {
                lastScreenName = data.getStringExtra("last_shown_screen");
            }
        } else if (requestCode == REQUEST_GOOGLE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> signIn = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Only a RESULT_OK result with a successful task goes on; its ID token is then
            // exchanged through loginWithProvider.
            if (signIn.isSuccessful()) {
                loginWithProvider(ServerApi.LoginProvider.Google, signIn.getResult().getIdToken());
            }
        }
    }

    /**
     * Refreshes the profile of the user who just logged in, then offers the login to Smart Lock.
     */
    void fetchProfile(final SmartLockHelper.LoginMode mode) {
        // Success and error lead to the same onLoggedIn call with the same mode, so the flow
        // continues either way.
        new UserHelper().fetchUserData(activity, new RequestCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                onLoggedIn(mode);
            }

            @Override
            public void onError(int statusCode, Exception exception, String response) {
                // The login stands; the profile is refreshed again later.
                onLoggedIn(mode);
            }
        });
    }

    private void onLoggedIn(SmartLockHelper.LoginMode mode) {
        view.onProgressHidden();
        view.onLoginSuccess();
        // With stored credentials the save goes through Smart Lock. Without them, as after a
        // provider login, onSaveFinished runs at once with the same mode.
        if (loginEmail != null && loginPassword != null) {
            credentialLoginManager.saveCredential(new Credential.Builder(loginEmail).setPassword(loginPassword), mode);
        } else {
            onSaveFinished(mode);
        }
    }

    @Override
    public void onSaveFinished(SmartLockHelper.LoginMode loginMode) {
        view.onLoginFinished();
        // Only REGISTRATION stays on the screen; LOGIN and NEW_USER_LOGIN both set the result, may
        // open the main activity, and finish.
        if (loginMode == SmartLockHelper.LoginMode.REGISTRATION) {
            view.onRegistrationComplete();
        } else {
            new LoginNavigator(activity).start(showOnboarding);
            activity.finish();
        }
    }

    @Override
    public void onRequestStarted() {
        // RequestState follows the progress display, so isPending is true while the helper's
        // request runs.
        requestState.pending = true;
        view.onProgressShown();
    }

    @Override
    public void onRequestFinished() {
        requestState.pending = false;
        view.onProgressHidden();
    }

    @Override
    public void onError(String error) {
        view.showError(error);
    }

    /**
     * A login through the web API: the session is kept, the profile refreshed, and a failure shown
     * with the message LoginRequestHandler picks.
     */
    private final class LoginHandler extends LoginRequestHandler {
        private final SmartLockHelper.LoginMode mode;
        /**
         * The email login's email, null for a provider's login.
         */
        private final String email;

        LoginHandler(ServerApi.LoginProvider provider, SmartLockHelper.LoginMode mode, String email) {
            super(provider, activity);
            this.mode = mode;
            this.email = email;
        }

        @Override
        public void showLoginError(int titleId, int messageId, int statusCode, LoginV2Response response) {
            // Only messageId is shown; the title, status code and response are ignored.
            view.onProgressHidden();
            view.showError(activity.getString(messageId));
        }

        @Override
        public void handleLoginResponse(LoginV2Response loginV2Response) {
            // The session token is read again at the next start.
            AppSession.instance.sessionToken.set(ServerApi.getSessionToken());
            // The device account, added next, is named by the email.
            if (email != null) {
                // Stored only for an email login; provider logins pass null and leave the session
                // email as it is.
                UserSession.getInstance().email.set(email);
            }
        }

        @Override
        public void onLoginFinished(boolean isRegistration) {
            // tracked with the login type: a new user's first login as a registration
            OnboardingTracker tracker = OnboardingTrackerFactory.instance.tracker;
            if (isRegistration) {
                tracker.trackRegistration(activity, UserSession.getInstance().loginType.get());
            } else {
                tracker.trackLogin(activity, UserSession.getInstance().loginType.get(), lastScreenName);
            }
            // A provider login that created a user becomes NEW_USER_LOGIN, which still leaves the
            // screen; only the registration screen's result uses REGISTRATION.
            fetchProfile(isRegistration ? SmartLockHelper.LoginMode.NEW_USER_LOGIN : mode);
        }
    }
}

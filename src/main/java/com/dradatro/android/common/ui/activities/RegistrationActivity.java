/*
 * Drives sign-up from the hosted form to a finished login. onRegisterClick validates the form,
 * registers through ServerApi, then logs in with the same email and password; the Facebook path
 * skips registration and logs in with the token. Both paths meet in RegistrationLoginHandler,
 * which stores the session token, tracks the onboarding event, uploads any avatar and ends the
 * screen. In update mode onRegisterClick branches to updateProfile instead, which writes the form
 * into UserSession, sends it, uploads any avatar and reads the profile back through finishUpdate.
 * Each flow raises showProgress once, and every ending path hides it.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.heartrate.R;
import com.dradatro.android.interfaces.FacebookLoginListener;

import app.core.AppSession;
import app.core.AvatarUploadCallback;
import app.core.AvatarUploadRequest;
import app.core.DeleteUserRequest;
import app.core.FacebookHelper;
import app.core.LoginRequestHandler;
import app.core.LoginUserRequest2;
import app.core.LoginV2Request2;
import app.core.OnboardingTracker;
import app.core.OnboardingTrackerFactory;
import app.core.RegisterCallback;
import app.core.RegisterFormDialog;
import app.core.RegisterRequest;
import app.core.RegistrationFragment;
import app.core.RegistrationFragment2;
import app.core.RequestCallback;
import app.core.ServerApi;
import app.core.UserHelper;
import app.core.UserSession;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.user.UserData;

import java.io.File;
import java.util.Locale;

/**
 * Registers a new user with the form it hosts (RegistrationFragment when "useNewVersion" is set,
 * else RegistrationFragment2), logs them in and uploads the avatar they picked. Ends with
 * RESULT_OK and the "email" and "password" of the new login, or with the screen name in
 * "last_shown_screen" when left. With "updateOnly" the newer form edits the logged-in user's profile.
 */
public class RegistrationActivity extends DradatroBaseFragmentActivity {

    /**
     * The form's "use Facebook" button: the Facebook account logs the user in, which registers
     * them with the web API when they are new.
     */
    public final class FacebookSignUp {
        /**
         * Authorization goes through FacebookHelper; only a granted token reaches the server,
         * together with the device's country code.
         */
        public void login() {
            FacebookHelper.getInstance(RegistrationActivity.this).authorize(RegistrationActivity.this, new FacebookLoginListener() {
                @Override
                public void onLoginSucceeded(String accessToken, long expires) {
                    showProgress();
                    // No email, password or avatar is passed: the null email later marks this as a
                    // provider login, and the result extras come back null.
                    ServerApi.loginWithProvider(ServerApi.LoginProvider.Facebook,
                            new LoginV2Request2(null, accessToken, Locale.getDefault().getCountry(), null),
                            new RegistrationLoginHandler(ServerApi.LoginProvider.Facebook, null, null, null));
                }

                @Override
                public void onLoginFailed(boolean isCanceled, Exception exception) {
                    // A cancelled login shows nothing; any other failure shows the server error
                    // message.
                    if (!isCanceled) {
                        showMessage(R.string.network_error_server);
                    }
                }
            });
        }
    }

    /**
     * Public so code outside this class can start the Facebook login; there is one instance per
     * activity.
     */
    public final FacebookSignUp facebookHelper = new FacebookSignUp();
    /**
     * Set in onCreate, either made new or found again after re-creation; every flow reads the
     * user's input from it.
     */
    private RegisterFormDialog form;
    /**
     * True only when the starting intent asks for it; it forces the newer form and sends the join
     * path to updateProfile.
     */
    private boolean updateOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_registration);
        updateOnly = getIntent().getBooleanExtra("updateOnly", false);
        // Update mode always picks the newer form, so the flag put into the arguments below only
        // ever reaches RegistrationFragment.
        boolean useNewVersion = updateOnly || getIntent().getBooleanExtra("useNewVersion", false);
        // Only a fresh start adds the form; after re-creation the fragment manager has already
        // restored it, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            form = useNewVersion ? RegistrationFragment.newInstance() : RegistrationFragment2.newInstance();
            if (updateOnly) {
                // Relies on newInstance having given the fragment an arguments bundle; the flag is
                // set before the commit, so the form can read it when it starts.
                form.getArguments().putBoolean("updateOnly", true);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.activity_registration_content, form).commit();
        } else {
            // Found by the container id it was added to; both form classes were stored as
            // RegisterFormDialog above, so the cast matches either.
            form = (RegisterFormDialog) getSupportFragmentManager().findFragmentById(R.id.activity_registration_content);
        }
        // The newer form has a join button of its own.
        View joinButton = findViewById(R.id.activity_registration_join);
        joinButton.setVisibility(useNewVersion ? View.GONE : View.VISIBLE);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterClick();
            }
        });
    }

    /**
     * Registers the user of a valid form: their data, email and password go to the web API; an
     * email registered before is refused there.
     */
    public void onRegisterClick() {
        // For an invalid form nothing is sent and no progress is shown.
        if (!form.isFormValid()) {
            return;
        }
        if (updateOnly) {
            updateProfile();
            return;
        }
        // Only the email is trimmed; the password goes to both registration and login exactly as
        // typed, so the login matches what was registered.
        final String email = form.getEmail().trim();
        final String password = form.getPassword();
        final String avatarPath = form.getPasswordConfirmation();
        UserData userData = new UserData();
        userData.setFirstName(form.getFirstName2());
        userData.setLastName(form.getLastName2());
        userData.setGender(form.getGender2());
        userData.setBirthday(form.getBirthdateMillis());
        // Country and locale come from the device, not the form: a device set to German in Austria
        // gives "AT" and "de_AT".
        userData.setCountryCode(Locale.getDefault().getCountry());
        userData.setLocale(Locale.getDefault().toString());
        // The form shows the terms that joining accepts.
        userData.setAgbAccepted(true);
        RegisterUserRequest request = new RegisterUserRequest();
        request.setUserData(userData);
        request.setEmail(email);
        request.setPassword(password);
        showProgress();
        // Registering does not sign the user in: on success the same credentials are logged in,
        // and progress stays up until the login handler ends the flow.
        ServerApi.registerUser(new RegisterRequest(request), new RegisterCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                ServerApi.loginUser(new LoginUserRequest2(email, password), null,
                        new RegistrationLoginHandler(ServerApi.LoginProvider.Dradatro, email, password, avatarPath));
            }

            @Override
            public void onError(int statusCode, Exception exception, String response) {
                // Progress is hidden first so the form can be used again after the message.
                hideProgress();
                // 403: the email is registered already.
                if (statusCode == 403) {
                    showMessage(R.string.user_already_exists);
                } else if (statusCode == -500) {
                    showMessage(R.string.network_error);
                } else {
                    showMessage(R.string.network_error_server);
                }
            }
        });
    }

    /**
     * Sends the edited profile (the web API's profile update, DeleteUserRequest, is built from the
     * session) and uploads a newly picked photo; the profile is then read back before the screen
     * ends.
     */
    private void updateProfile() {
        final String avatarPath = form.getPasswordConfirmation();
        final UserSession session = UserSession.getInstance();
        // Written into the session before the request is built from it; if the request fails, the
        // session keeps the edited values.
        session.firstName.set(form.getFirstName2());
        session.lastName.set(form.getLastName2());
        // Gender is lowercased here, while registration sends the form's value unchanged.
        session.gender.set(form.getGender2().toLowerCase());
        session.setBirthdayFromMillis(form.getBirthdateMillis());
        showProgress();
        ServerApi.deleteUser(new DeleteUserRequest(session), new RequestCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                // Without a newly picked photo, the profile is read back at once.
                if (TextUtils.isEmpty(avatarPath)) {
                    finishUpdate();
                    return;
                }
                ServerApi.uploadAvatar(session.userId.get(), new AvatarUploadRequest(new File(avatarPath)), new AvatarUploadCallback() {
                    @Override
                    public void onSuccess(int responseCode, Object response) {
                        // The photo's time is the image cache's key, so the new photo is loaded.
                        session.avatarUpdatedAt.set(System.currentTimeMillis());
                        finishUpdate();
                    }

                    @Override
                    public void onError(int responseCode, Exception exception, String response) {
                        // The profile stands without the photo.
                        finishUpdate();
                    }
                });
            }

            @Override
            public void onError(int statusCode, Exception exception, String response) {
                // On failure the screen stays open so the user can send again.
                hideProgress();
                showMessage(statusCode == -500 ? R.string.network_error : R.string.network_error_server);
            }
        });
    }

    /**
     * The profile is read back into the session and the device account, then the screen ends.
     */
    private void finishUpdate() {
        // Both outcomes end the screen: the update itself already succeeded, so a failed read only
        // leaves the session as this screen set it.
        new UserHelper().fetchUserData(this, new RequestCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                hideProgress();
                finish();
            }

            @Override
            public void onError(int statusCode, Exception exception, String response) {
                hideProgress();
                finish();
            }
        });
    }

    private void showMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * The registered user is logged in: the avatar they picked is uploaded, then the screen ends.
     */
    private final class RegistrationLoginHandler extends LoginRequestHandler {
        /**
         * email is null for provider logins, and handleLoginResponse and onLoginFinished test for
         * that null.
         */
        private final String email;
        private final String password;
        private final String avatarPath;

        RegistrationLoginHandler(ServerApi.LoginProvider provider, String email, String password, String avatarPath) {
            super(provider, RegistrationActivity.this);
            this.email = email;
            this.password = password;
            this.avatarPath = avatarPath;
        }

        @Override
        public void showLoginError(int titleId, int messageId, int statusCode, LoginV2Response response) {
            hideProgress();
            showMessage(messageId);
        }

        @Override
        public void handleLoginResponse(LoginV2Response loginV2Response) {
            // The session token is read again at the next start.
            AppSession.instance.sessionToken.set(ServerApi.getSessionToken());
            // The device account, added next, is named by the email.
            if (email != null) {
                // Only form logins copy the names from the form; a provider login leaves these
                // session fields untouched here.
                UserSession.getInstance().email.set(email);
                UserSession.getInstance().firstName.set(form.getFirstName2());
                UserSession.getInstance().lastName.set(form.getLastName2());
            }
        }

        @Override
        public void onLoginFinished(boolean isRegistration) {
            // tracked with the login type: the form's user is new, Facebook's when the server says so
            OnboardingTracker tracker = OnboardingTrackerFactory.instance.tracker;
            if (email != null || isRegistration) {
                tracker.trackRegistration(RegistrationActivity.this, UserSession.getInstance().loginType.get());
            } else {
                tracker.trackLogin(RegistrationActivity.this, UserSession.getInstance().loginType.get(), "registration");
            }
            // Provider logins always take this branch, since their avatarPath is null.
            if (TextUtils.isEmpty(avatarPath)) {
                finishRegistration();
                return;
            }
            // userId is read from the session at this point, after the login, rather than captured
            // earlier.
            ServerApi.uploadAvatar(UserSession.getInstance().userId.get(), new AvatarUploadRequest(new File(avatarPath)), new AvatarUploadCallback() {
                @Override
                public void onSuccess(int responseCode, Object response) {
                    finishRegistration();
                }

                @Override
                public void onError(int responseCode, Exception exception, String response) {
                    // The registration stands without the avatar.
                    finishRegistration();
                }
            });
        }

        private void finishRegistration() {
            hideProgress();
            // For a provider login both extras are null; the caller still gets RESULT_OK.
            setResult(RESULT_OK, new Intent().putExtra("email", email).putExtra("password", password));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so this result is the one the
        // caller receives.
        setResult(RESULT_CANCELED, new Intent().putExtra("last_shown_screen", "registration"));
        super.onBackPressed();
    }
}

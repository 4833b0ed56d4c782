/*
 * Drives the heart-rate app's registration, email login, password reset, logout, profile edit and
 * social sign-in buttons under Robolectric, against an ApiServer started for each test. Setup
 * clears the UserSession and DeviceAccountHandler singletons, installs a fresh AppState and
 * configuration, points the expert mode address at the server and initialises ServerApi with it,
 * so no session or account from one test reaches the next. The register and loginWithEmail helpers
 * build the screens, fill the fields, click, and then poll with await until the screen finishes or
 * a toast appears. Assertions then read the session, the AccountManager device account, the
 * server's stored user and the intents the screens started. The measurement tests reuse await as
 * well.
 */
package com.dradatro.android.heartrate.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.sso.ui.NotYouActivity;
import com.dradatro.android.heartrate.AppStart;
import com.dradatro.android.heartrate.HrConfiguration;
import com.dradatro.android.common.ui.activities.ExpertModeProviderActivity;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.apptimize.Apptimize;
import com.dradatro.apistub.ApiServer;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;

import app.core.ApiUrls;
import app.core.AppEnvironment;
import app.core.AppState;
import app.core.R;
import app.core.AppSession;
import app.core.AvatarTest;
import app.core.DeviceAccountHandler;
import app.core.DeviceInfo;
import app.core.RegistrationFragment2;
import app.core.ServerApi;
import app.core.UserHelper;
import app.core.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The login screen as a new user meets it, against the web API replacement the test starts and
 * the app reaches through its expert mode address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HrLoginActivityTest.NullValuesAccountManager.class)
public class HrLoginActivityTest {
    /** A phone stores a null user data value as no value; Robolectric's account manager can't take one. */
    @Implements(AccountManager.class)
    public static class NullValuesAccountManager extends ShadowAccountManager {
        /**
         * Copies only the entries whose getString value is non-null into a new Bundle, then hands
         * that Bundle to the shadow. Bundle.getString also returns null for a value that is not a
         * String, so such entries are dropped too. For example, {email: "a", avatar: null} reaches
         * the shadow as {email: "a"}.
         */
        @Implementation
        @Override
        protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
            Bundle present = new Bundle();
            for (String key : userdata.keySet()) {
                if (userdata.getString(key) != null) {
                    present.putString(key, userdata.getString(key));
                }
            }
            return super.addAccountExplicitly(account, password, present);
        }
    }

    /**
     * The Robolectric application, which every screen, resource lookup and preference in these
     * tests is built on.
     */
    private Application app;
    /**
     * Built and started in startServer and stopped in stopServer, so each test gets its own server
     * with no users in it.
     */
    private ApiServer server;
    private AccountManager accounts;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the session singletons of an earlier test's application go
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        // Cleared for the same reason as UserSession, so the device account handling starts again
        // on this test's application.
        ReflectionHelpers.setStaticField(DeviceAccountHandler.class, "instance", null);
        // AppSession.instance and AppSession.preferences are the same new AppState, so apiBaseUrl
        // set below and loginScreenShown set in a test live in one object.
        AppSession.instance = new AppState();
        AppSession.preferences = AppSession.instance;
        HrConfiguration configuration = new HrConfiguration() {
            // Google Analytics 8.4.0 can't run beside the play-services this build serves
            @Override
            public boolean isGoogleAnalyticsTrackingEnabled() {
                return false;
            }
        };
        // The configuration is initialised before it is installed, so anything that reads
        // AppEnvironment's configuration afterwards gets a ready one.
        configuration.init(app);
        AppEnvironment.getInstance().configuration = configuration;
        // The server gets the same package name and appSecret that ServerApi.init passes below, so
        // requests from the app match what it expects.
        server = new ApiServer(app.getPackageName(), AppEnvironment.getInstance().appSecret);
        server.start();
        // commit writes synchronously, so expert mode is on before ApiUrls.getApiBaseUrl is read a
        // few lines down.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(ExpertModeProviderActivity.KEY_EXPERT_MODE_ENABLED, true).commit();
        // Must come before ServerApi.init, which takes its address from ApiUrls.getApiBaseUrl
        // once.
        AppSession.instance.apiBaseUrl.set(server.baseUrl());
        // the address is read at the start, as ApplicationStarter does
        ServerApi.init(app, ApiUrls.getApiBaseUrl(), AppEnvironment.getInstance().appSecret,
                DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getOsVersion(),
                DeviceInfo.getSimInfo(app), DeviceInfo.getScreenResolution(app));
        // Obtained after setup, on the same application the screens use.
        accounts = AccountManager.get(app);
    }

    @After
    public void stopServer() {
        // Runs even after a failed test, so a started server never outlives its test.
        server.stop();
    }

    /**
     * Polls up to 500 times. Each round sleeps 10 ms and then runs everything posted to the main
     * looper, so callbacks from background requests get to run. That is at least about 5 seconds.
     * The final assertTrue calls the condition once more and fails with "timed out" if it is still
     * false.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is tested before the counter, so a condition that is already true costs no
        // sleep at all.
        for (int i = 0; !condition.call() && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Returns the first account of the app's authenticator type, or null when there is none. Tests
     * compare against null to show that no account exists.
     */
    private Account deviceAccount() {
        Account[] all = accounts.getAccountsByType(app.getString(R.string.dradatro_authenticator_account_type));
        return all.length == 0 ? null : all[0];
    }

    /**
     * Only sets the text. Validation happens when the screen's button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs up on the login screen; the registration screen's result goes back to it. */
    private HrLoginActivity register(String email) throws Exception {
        // setup() takes the screen through create, start and resume, as a user opening it would
        // see it.
        final HrLoginActivity login = Robolectric.buildActivity(HrLoginActivity.class).setup().get();
        login.findViewById(R.id.fragment_login_selection_sign_up).performClick();
        // This same request intent is handed back in receiveResult below, so the login screen can
        // match the result to its own request.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        type(registration, R.id.fragment_registration_first_name, "Ann");
        type(registration, R.id.fragment_registration_last_name, "Lee");
        type(registration, R.id.fragment_registration_email, email);
        type(registration, R.id.fragment_registration_password, "secret1");
        registration.findViewById(R.id.fragment_registration_female).performClick();
        RegistrationFragment2 form = (RegistrationFragment2) registration.getSupportFragmentManager()
                .findFragmentById(R.id.activity_registration_content);
        // Calls the date picker's callback directly with a null picker, because no dialog is shown
        // under Robolectric.
        form.onDateSet(null, 1990, 4, 17);
        // Without the reset, a toast left over from an earlier step could end the await at once.
        ShadowToast.reset();
        registration.findViewById(R.id.activity_registration_join).performClick();
        // The registration screen finishes on success and shows a toast on refusal. Waiting for
        // either one covers both outcomes.
        await(() -> registration.isFinishing() || ShadowToast.getLatestToast() != null);
        // The result goes back to the login screen only on success. After a refusal the login
        // screen is returned as it was, so callers can assert that it did not finish.
        if (registration.isFinishing()) {
            shadowOf(login).receiveResult(intent, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        }
        return login;
    }

    /** Logs in on the login screen's email page. */
    private HrLoginActivity loginWithEmail(String email, String password) throws Exception {
        // Every call builds a new login screen, so a wrong and a right attempt in one test never
        // share a screen.
        final HrLoginActivity login = Robolectric.buildActivity(HrLoginActivity.class).setup().get();
        // This button opens the email page whose fields are typed into next.
        login.findViewById(R.id.fragment_login_selection_dradatro).performClick();
        type(login, R.id.fragment_login_email_email, email);
        type(login, R.id.fragment_login_email_password, password);
        ShadowToast.reset();
        login.findViewById(R.id.fragment_login_email_login).performClick();
        // Either finishing or a toast ends the wait, so the caller decides which outcome counts as
        // the pass.
        await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    @Test
    public void registrationLogsTheNewUserIn() throws Exception {
        // Clears the tracked events, so the event checked below can only come from this
        // registration.
        Apptimize.trackedEvents.clear();
        final HrLoginActivity login = register("ann@example.com");
        // The login screen finishes only after it has handled the registration result that
        // register passed back.
        await(login::isFinishing);

        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        // The session's user id must be the one the server assigned to the registered email.
        assertEquals(Long.valueOf(server.user("ann@example.com").id), session.userId.get());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // the registration is tracked with its login type (email)
        assertTrue(Apptimize.trackedEvents.contains("new_user_registration_done_email"));
    }

    @Test
    public void aSecondRegistrationOfTheSameEmailIsRefused() throws Exception {
        register("ann@example.com");
        // Logs out first, so a refusal below cannot be caused by the session that is still open.
        UserHelper.logoutUser(app);

        // Same address in different letter case. The test expects the server to refuse it as a
        // user that already exists.
        HrLoginActivity login = register("ANN@example.com");

        assertEquals(app.getString(R.string.user_already_exists), ShadowToast.getTextOfLatestToast());
        // The refused attempt leaves no login of any kind in place.
        assertFalse(UserSession.getInstance().isAnyLoginConnected());
        assertFalse(login.isFinishing());
    }

    @Test
    public void afterLogoutTheEmailLoginWorksAndAWrongPasswordShowsTheError() throws Exception {
        register("ann@example.com");
        // logoutUser reports true here, because a login existed to end.
        assertTrue(UserHelper.logoutUser(app));
        assertFalse(UserSession.getInstance().isAnyLoginConnected());

        // secret2 is not the registered secret1, so the server refuses it and the screen stays
        // open.
        HrLoginActivity wrong = loginWithEmail("ann@example.com", "secret2");
        assertEquals(app.getString(R.string.invalid_user_or_password), ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertFalse(UserSession.getInstance().isAnyLoginConnected());

        // Cleared so that the existing-user event checked below comes from the right login only.
        Apptimize.trackedEvents.clear();
        HrLoginActivity right = loginWithEmail("ann@example.com", "secret1");
        assertTrue(right.isFinishing());
        assertEquals(Long.valueOf(server.user("ann@example.com").id), UserSession.getInstance().userId.get());
        // The device account is named by the email it logged in with.
        assertEquals("ann@example.com", deviceAccount().name);
        assertTrue(Apptimize.trackedEvents.contains("existing_user_login_done_email"));
    }

    @Test
    public void aPasswordResetReachesTheServer() throws Exception {
        register("ann@example.com");
        UserHelper.logoutUser(app);
        final HrLoginActivity login = Robolectric.buildActivity(HrLoginActivity.class).setup().get();
        login.findViewById(R.id.fragment_login_selection_dradatro).performClick();
        // Switches the email page to reset mode. The same login button then sends a reset for the
        // typed email, and no password is needed.
        login.findViewById(R.id.fragment_login_email_forgot_password).performClick();
        type(login, R.id.fragment_login_email_email, "ann@example.com");
        login.findViewById(R.id.fragment_login_email_login).performClick();

        // Waits on the server's counter for this user, because the request runs in the background.
        await(() -> server.user("ann@example.com").passwordResets == 1);
    }

    /** The profile is fetched at login: what changed on the server reaches the session and the device account. */
    @Test
    public void theLoginsProfileRefreshUpdatesTheSessionAndTheDeviceAccount() throws Exception {
        register("ann@example.com");
        UserHelper.logoutUser(app);
        // Changes the first name on the server while nobody is logged in, so only the profile
        // fetch during login can bring "Annie" to the phone.
        server.user("ann@example.com").userData.addProperty("firstName", "Annie");

        loginWithEmail("ann@example.com", "secret1");
        // The profile fetch can complete after the login screen has finished, so the test waits
        // for the name itself.
        await(() -> "Annie".equals(UserSession.getInstance().firstName.get()));

        Account account = deviceAccount();
        // The account's user data has to match the refreshed profile, keyed by first_name, email
        // and user_id.
        assertEquals("Annie", accounts.getUserData(account, "first_name"));
        assertEquals("ann@example.com", accounts.getUserData(account, "email"));
        assertEquals(String.valueOf(server.user("ann@example.com").id), accounts.getUserData(account, "user_id"));
    }

    @Test
    public void theDeviceAccountIsAddedAtLoginRemovedAtLogoutAndSignsInAtTheNextStart() throws Exception {
        // Nothing is stored before the first login.
        assertEquals(null, deviceAccount());
        register("ann@example.com");
        // Registering by email writes the login type "email" into the account.
        assertEquals("email", accounts.getUserData(deviceAccount(), "login_type"));
        assertEquals("ann@example.com", deviceAccount().name);

        // a fresh start: the app's session is gone, the device account is there
        UserHelper.logoutFromActivity(Robolectric.setupActivity(Activity.class));
        // Marks the login screen as already seen, as on a later start. The login screen then signs
        // in from the device account and finishes at once.
        AppSession.preferences.loginScreenShown.set(true);
        HrLoginActivity start = Robolectric.buildActivity(HrLoginActivity.class).setup().get();
        assertTrue(start.isFinishing());
        assertEquals(Long.valueOf(server.user("ann@example.com").id), UserSession.getInstance().userId.get());
        assertEquals("Ann", UserSession.getInstance().firstName.get());
        // a phone creates the content providers before the main screen reads them
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Acquiring and releasing a client for each declared authority makes Robolectric
            // create that provider.
            app.getContentResolver().acquireContentProviderClient(provider.authority).release();
        }
        // Built from the intent the login screen started, so the main screen gets whatever extras
        // the login passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Advances the main looper's clock by two seconds, so delayed posts such as the logged-in
        // label also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView loggedInAs = (TextView) main.findViewById(R.id.view_logged_in_as_label);
        // The label is the sso_not_you_logged_in_as_label string formatted with the first name
        // only.
        assertEquals(app.getString(R.string.sso_not_you_logged_in_as_label, "Ann"), loggedInAs.getText().toString());

        UserHelper.logoutUser(app);
        // Logging out removes the device account that the login added.
        assertEquals(null, deviceAccount());
    }

    /** A logged-in user's tap on the drawer header opens the profile form; its save reaches the server, the session and the header. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDrawerHeaderOpensTheProfileEditWhichSavesTheNameAndPhoto() throws Exception {
        // Native graphics gives the bitmaps real pixels, so the PNG bytes and the shown color
        // below are real. The await first makes sure the profile, down to the last name, has
        // reached the session before the main screen reads it.
        register("ann@example.com");
        await(() -> "Lee".equals(UserSession.getInstance().lastName.get()));
        // The main screen needs the app's providers in place, which this installs.
        AppStart.installProviders(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A tap on the drawer avatar starts RegistrationActivity as the profile form, and that
        // intent is taken from the main screen below.
        main.findViewById(R.id.view_avatar_avatar).performClick();
        RegistrationActivity edit = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText firstName = (EditText) edit.findViewById(R.id.fragment_registration_first_name);
        assertEquals("Ann", firstName.getText().toString());
        assertEquals("ann@example.com", ((EditText) edit.findViewById(R.id.fragment_registration_email)).getText().toString());

        // An empty first name is refused on the form itself, with a field error and no change to
        // the session.
        firstName.setText("");
        edit.findViewById(R.id.fragment_registration_join).performClick();
        assertEquals(app.getString(R.string.invalid_first_name), firstName.getError().toString());
        assertEquals("Ann", UserSession.getInstance().firstName.get());

        firstName.setText("Annie");
        edit.findViewById(R.id.fragment_registration_image).performClick();
        // A 24 by 24 red bitmap is written as a PNG file. Its bytes are later compared with what
        // the server stores.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker's result hands over the file's path in the photoPath extra.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photoPath", photo.getAbsolutePath()));
        edit.findViewById(R.id.fragment_registration_join).performClick();
        // The form finishes only after the save has completed.
        await(edit::isFinishing);

        JsonObject saved = server.user("ann@example.com").userData;
        assertEquals("Annie", saved.get("firstName").getAsString());
        // Downloads the image from the avatarUrl the server saved and checks that the bytes are
        // exactly those of the chosen file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(saved.get("avatarUrl").getAsString()).openStream().readAllBytes());
        assertEquals(saved.get("avatarUrl").getAsString(), UserSession.getInstance().avatarUrl.get());
        // Runs the posted header update before the header's views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Annie", ((TextView) main.findViewById(R.id.view_avatar_first_name)).getText().toString());
        assertEquals(Color.RED, AvatarTest.shownColor((ImageView) main.findViewById(R.id.view_avatar_image), Color.RED));
    }

    @Test
    public void notYouShowsTheNameAndLogsOutToTheLoginScreen() throws Exception {
        // Waiting for the last name makes sure the whole name is in the session before the screen
        // shows it.
        register("ann@example.com");
        await(() -> "Lee".equals(UserSession.getInstance().lastName.get()));
        NotYouActivity notYou = Robolectric.setupActivity(NotYouActivity.class);
        // The title shows first and last name joined by a space.
        assertEquals("Ann Lee", ((TextView) notYou.findViewById(R.id.activity_not_you_logged_in_as_title)).getText().toString());

        // One tap logs out, removes the device account and starts the login screen.
        notYou.findViewById(R.id.activity_not_you_log_in_with_another_account).performClick();

        assertFalse(UserSession.getInstance().isAnyLoginConnected());
        assertEquals(null, deviceAccount());
        assertEquals(HrLoginActivity.class.getName(), shadowOf(notYou).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFacebookAndGoogleButtonsStartTheirSignIns() throws Exception {
        // the SDK's own background requests to Facebook's servers are not run here
        FacebookSdk.setExecutor(new Executor() {
            // Drops every task, so the Facebook SDK's background work is never run.
            @Override
            public void execute(Runnable command) {
            }
        });
        HrLoginActivity login = Robolectric.buildActivity(HrLoginActivity.class).setup().get();
        login.findViewById(R.id.fragment_login_selection_facebook).performClick();

        // Only the started intents are checked. Neither sign-in screen is built.
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        login.findViewById(R.id.fragment_login_selection_google).performClick();
        // The Google button's target is named by its class name as a string.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

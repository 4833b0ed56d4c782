package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.apistub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** ServerApi's login, registration, session and signing against the web API replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    /**
     * The server and the client are given the same secret; passing any other to init makes the
     * server refuse the signature.
     */
    private static final String SECRET = "app-secret";
    /**
     * Also used to look up stored users and read the server's base URL.
     */
    private ApiServer server;

    /** What a call answered, once the main looper delivered it. */
    public static final class Answer implements RegisterCallback, AvatarUploadCallback {
        public Integer status;
        public Object response;

        @Override
        public void onError(int status, Exception exception, String response) {
            this.status = status;
        }

        @Override
        public void onSuccess(int status, Object response) {
            this.status = status;
            this.response = response;
        }

        public Answer await() throws InterruptedException {
            for (int i = 0; status == null && i < 1000; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ServerApi.init reads the manifest's meta-data block.
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        server = new ApiServer(app.getPackageName(), SECRET);
        server.start();
        init(SECRET);
        // The user is registered with a mixed-case address; the tests log in with it in lower
        // case.
        assertEquals(Integer.valueOf(200), register("Ann@example.com").status);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void init(String secret) {
        ServerApi.init(RuntimeEnvironment.getApplication(), server.baseUrl(), secret, "vendor", "phone", "15", new String[0], "1080x1920");
        // Each init starts without a session, so calls made before a login are anonymous.
        ServerApi.setSessionToken(null);
    }

    private Answer register(String email) throws InterruptedException {
        UserData userData = new UserData();
        userData.setFirstName("Ann");
        RegisterUserRequest request = new RegisterUserRequest();
        request.setUserData(userData);
        request.setEmail(email);
        request.setPassword("secret1");
        Answer answer = new Answer();
        ServerApi.registerUser(new RegisterRequest(request), answer);
        return answer.await();
    }

    private Answer login(String email, String password) throws InterruptedException {
        Answer answer = new Answer();
        ServerApi.loginUser(new LoginUserRequest2(email, password), null, answer);
        return answer.await();
    }

    @Test
    public void loginWithTheRightPasswordOpensASessionAWrongOneIsRefused() throws Exception {
        // The login succeeds in lower case, so addresses are matched regardless of case.
        Answer login = login("ann@example.com", "secret1");
        assertEquals(Integer.valueOf(200), login.status);
        LoginUserResponse response = (LoginUserResponse) login.response;
        assertEquals(Long.valueOf(server.user("ann@example.com").id), response.getUserId());
        assertNotNull(response.getAccessToken());

        // A wrong password and an unknown address both get 402.
        assertEquals(Integer.valueOf(402), login("ann@example.com", "secret2").status);
        assertEquals(Integer.valueOf(402), login("bob@example.com", "secret1").status);
    }

    @Test
    public void anEmailIsRegisteredOnce() throws Exception {
        // The same address in other letter case is refused with 403 as already registered.
        assertEquals(Integer.valueOf(403), register("ann@EXAMPLE.com").status);
        assertEquals(Integer.valueOf(200), register("bob@example.com").status);
    }

    @Test
    public void theProfileAndAvatarNeedTheSessionOfTheLoginUntilLogout() throws Exception {
        Answer profile = new Answer();
        ServerApi.getProfile(new ProfileRequest(null), profile);
        // Without a session token the profile call is refused with 401.
        assertEquals(Integer.valueOf(401), profile.await().status);

        LoginUserResponse login = (LoginUserResponse) login("ann@example.com", "secret1").response;
        ServerApi.setSessionToken(login.getAccessToken());
        File avatar = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.jpg");
        Files.write(avatar.toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
        Answer upload = new Answer();
        ServerApi.uploadAvatar(login.getUserId(), new AvatarUploadRequest(avatar), upload);
        assertEquals(Integer.valueOf(200), upload.await().status);
        profile = new Answer();
        ServerApi.getProfile(new ProfileRequest(null), profile);
        UserData userData = ((MeResponse) profile.await().response).getUserInfo().getUserData();
        assertEquals("Ann", userData.getFirstName());
        // After the upload, the profile's avatar address points at the user's avatar path on this
        // server.
        assertEquals(server.baseUrl() + "/users/" + login.getUserId() + "/avatar", userData.getAvatarUrl());

        Answer logout = new Answer();
        ServerApi.logout(logout);
        assertEquals(Integer.valueOf(200), logout.await().status);
        // Setting the old token again after logout still gets 401, so logout ends the session on
        // the server and not only in the client.
        ServerApi.setSessionToken(login.getAccessToken());
        profile = new Answer();
        ServerApi.getProfile(new ProfileRequest(null), profile);
        assertEquals(Integer.valueOf(401), profile.await().status);
    }

    @Test
    public void aPasswordResetReachesTheServerForAKnownEmail() throws Exception {
        Answer reset = new Answer();
        // The server counts this call as a password reset for a known address and answers 404 for
        // an unknown one.
        ServerApi.deleteAccount(new DeleteAccountRequest("ann@example.com"), reset);
        assertEquals(Integer.valueOf(200), reset.await().status);
        assertEquals(1, server.user("ann@example.com").passwordResets);
        reset = new Answer();
        ServerApi.deleteAccount(new DeleteAccountRequest("bob@example.com"), reset);
        assertEquals(Integer.valueOf(404), reset.await().status);
    }

    @Test
    public void requestsSignedWithAnotherSecretAreRefused() throws Exception {
        // Re-initialising with another secret makes even correct credentials fail with 401.
        init("other-secret");
        assertEquals(Integer.valueOf(401), login("ann@example.com", "secret1").status);
    }
}

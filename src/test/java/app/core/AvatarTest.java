/*
 * Checks that avatar images reach image views. One helper writes solid-colour PNGs, another
 * registers, logs in and uploads an avatar to a local ApiServer, and shownColor polls a view until
 * the centre pixel of its bitmap matches. The drawer header test shows a local file first, then
 * switches the session to the uploaded web address. The registration test returns a picked photo
 * path to the form. Native graphics mode gives real bitmap pixels, and the before/after hook
 * clears the shared session singletons.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.heartrate.AppStart;
import com.dradatro.android.heartrate.R;
import com.dradatro.android.heartrate.activities.HrLoginActivityTest;
import com.dradatro.apistub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Avatars, from a file and from the web API replacement, drawn in the drawer header and the registration form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HrLoginActivityTest.NullValuesAccountManager.class)
public class AvatarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    /** The session singletons of another test's application go, before and after. */
    @Before
    @After
    public void freshSession() throws Exception {
        // With the static instances nulled, the next getInstance builds them for this test's
        // application.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceAccountHandler.class, "instance", null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private File png(String name, int color) throws Exception {
        // A 24x24 single-colour bitmap has the given colour at every pixel, centre included, and
        // PNG at quality 100 is lossless.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The centre colour of the bitmap an image view shows, once it is the expected one or time is up. */
    public static int shownColor(ImageView view, int expected) throws Exception {
        int color = 0;
        // Polls up to 500 times at 10 ms and returns the last colour read, or 0 if no bitmap
        // appeared, so a timeout fails the caller's assertEquals instead of throwing.
        for (int i = 0; i < 500 && color != expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable != null) {
                // For container drawables getCurrent() gives the one shown now; for plain
                // drawables it is the drawable itself.
                drawable = drawable.getCurrent();
            }
            // Platform bitmap drawables and Glide's own type are both read; any other drawable
            // leaves the colour unchanged this round.
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                    : drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
            if (bitmap != null) {
                // For an unscaled 24x24 image the centre is pixel (12, 12).
                color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
        }
        return color;
    }

    /** Registers and logs in a user at the replacement and uploads their avatar: its address. */
    private String uploadedAvatarUrl(File avatar) throws Exception {
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The package's metaData is made non-null before the server and client are set up.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // The server takes the package name and the same secret later passed to ServerApi.init, so
        // the client's credentials match.
        server = new ApiServer(app.getPackageName(), "app-secret");
        server.start();
        ServerApi.init(app, server.baseUrl(), "app-secret", "vendor", "phone", "15", new String[0], "1080x1920");
        // Registration and login run without a token; the token from the login answer is set
        // afterwards.
        ServerApi.setSessionToken(null);
        RegisterUserRequest register = new RegisterUserRequest();
        register.setUserData(new UserData());
        register.setEmail("ann@example.com");
        register.setPassword("secret1");
        ServerApiTest.Answer answer = new ServerApiTest.Answer();
        ServerApi.registerUser(new RegisterRequest(register), answer);
        // await blocks until the registration answer arrives, so login runs against a registered
        // user.
        answer.await();
        answer = new ServerApiTest.Answer();
        ServerApi.loginUser(new LoginUserRequest2("ann@example.com", "secret1"), null, answer);
        LoginUserResponse login = (LoginUserResponse) answer.await().response;
        ServerApi.setSessionToken(login.getAccessToken());
        // logged in as the login screen leaves it: the session and the device account
        UserSession.getInstance().userId.set(login.getUserId());
        UserSession.getInstance().loginType.set(1);
        UserSession.getInstance().email.set("ann@example.com");
        DeviceAccountHandler.getInstance(app).addAccount(login.getAccessToken());
        answer = new ServerApiTest.Answer();
        ServerApi.uploadAvatar(login.getUserId(), new AvatarUploadRequest(avatar), answer);
        // Status 200 confirms the upload before its address is returned.
        assertEquals(Integer.valueOf(200), answer.await().status);
        // The address is built from the base url and user id, for example base url +
        // /users/42/avatar.
        return server.baseUrl() + "/users/" + login.getUserId() + "/avatar";
    }

    @Test
    public void drawerHeaderDrawsTheAvatarFromAFileThenFromTheWeb() throws Exception {
        String webAvatar = uploadedAvatarUrl(png("web.png", Color.BLUE));
        UserSession session = UserSession.getInstance();
        // A local file path serves as avatarUrl, so the header first shows the red file.
        session.avatarUrl.set(png("local.png", Color.RED).getAbsolutePath());
        AppStart.installProviders(app);
        Activity activity = Robolectric.buildActivity(AppEnvironment.getInstance().configuration.getMainActivityClass()).setup().get();
        ImageView header = (ImageView) activity.findViewById(R.id.view_avatar_image);
        assertEquals(Color.RED, shownColor(header, Color.RED));

        // The update time changes together with the url, and the header must then switch to the
        // blue web image.
        session.avatarUpdatedAt.set(2L);
        session.avatarUrl.set(webAvatar);
        assertEquals(Color.BLUE, shownColor(header, Color.BLUE));
    }

    @Test
    public void registrationFormDrawsThePickedPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(app, RegistrationActivity.class).putExtra("useNewVersion", true)).setup().get();
        ImageView avatar = (ImageView) activity.findViewById(R.id.fragment_registration_image);
        // A tap on the image starts a picker for a result; the test answers it with a photoPath
        // extra instead of running the picker.
        avatar.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("photoPath", png("picked.png", Color.RED).getAbsolutePath()));
        assertEquals(Color.RED, shownColor(avatar, Color.RED));
    }
}

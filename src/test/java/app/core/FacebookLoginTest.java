/*
 * Drives the login dialog's confirm button with the Facebook SDK's background work swallowed, then
 * inspects the activity intent the SDK started. Static FacebookHelper fields are filled first, so
 * the button has an app id and an app interface to report through; the interface only records
 * whether auto-sharing was switched on. The started FacebookActivity intent carries the login
 * request, whose permission set is read by reflection and compared with
 * FacebookApp.READ_PERMISSIONS.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dradatro.android.common.facebook.FacebookApp;
import com.dradatro.android.heartrate.R;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Facebook login dialog's button runs the app up to the SDK's login call. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /**
     * A field rather than a local, because the anonymous FacebookAppInterface below assigns it and
     * an inner class cannot assign a captured local.
     */
    private boolean autoSharingEnabled;

    @Test
    public void loginButtonStartsTheSdkLoginWithTheAppsReadPermissions() throws Exception {
        // the SDK's own background requests to Facebook's servers are not run here
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        // The static app id and interface are in place before the dialog exists, so the click
        // below runs with both already set.
        FacebookHelper.appId = "1234567890";
        FacebookHelper.appInterface = new FacebookAppInterface() {
            @Override
            public void enableAutoSharing() {
                autoSharingEnabled = true;
            }

            @Override
            public void onLoginSuceeded(String accessToken, long expires) {
            }

            @Override
            public void reportFacebookAppRequestPermissionExceiption(Exception e) {
            }

            @Override
            public <T> T toJson(String json, Class<T> type) {
                return null;
            }
        };
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CustomDialog dialog = DialogHelper.showFacebookLoginDialog(activity, "Please log in again",
                R.string.facebook_login_expired, new FacebookLoginListener() {
                    @Override
                    public void onLoginSucceeded(String accessToken, long expires) {
                    }

                    @Override
                    public void onLoginFailed(boolean isCanceled, Exception e) {
                    }
                });

        dialog.findViewById(R.id.dialog_message_confirm).performClick();

        // Only the next activity started for a result is checked; the SDK is expected to hand the
        // login to its FacebookActivity.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // getPermissions is looked up on the request's own class and made accessible, because the
        // request is only reachable as a parcelable Object here.
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        // Compared as sets, so the order and any repeats in READ_PERMISSIONS do not matter.
        assertEquals(new HashSet<String>(FacebookApp.READ_PERMISSIONS), permissions.invoke(request));
        // Shows that the same click also called enableAutoSharing on the interface set above.
        assertTrue(autoSharingEnabled);
    }
}

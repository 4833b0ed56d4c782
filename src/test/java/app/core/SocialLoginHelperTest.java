/*
 * Covers two paths of the social login helper: an access token stored in its preferences is loaded
 * back as the login, and an authorization page that returns without a verifier ends the login as
 * failed. The helper's fields are set directly, and its handler is sent a message with the
 * authorization address so that the auth dialog opens on a real activity.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dradatro.android.heartrate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Twitter account: the stored login, and a login whose authorization page gives no verifier. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginHelperTest {

    @Test
    public void storedTokenIsTheLoginAndAPageWithoutVerifierFailsTheLogin() {
        Context context = RuntimeEnvironment.getApplication();
        SocialLoginHelper helper = new SocialLoginHelper();
        helper.init(context, "key", "secret");
        // With nothing stored, init leaves the helper without a token.
        assertNull(helper.accessToken);

        // Writes the token pair under the keys the token store reads; commit writes at once, so
        // the next load sees it.
        context.getSharedPreferences("Twitter_Preferences", Context.MODE_PRIVATE).edit()
                .putString("auth_key", "token").putString("auth_secret_key", "secret").commit();
        helper.accessToken = helper.tokenStore.loadAccessToken();
        assertEquals("token", helper.accessToken.getToken());

        final List<Boolean> outcomes = new ArrayList<>();
        // Outcomes are collected in a list so the test can check that the login finished exactly
        // once.
        helper.loginCallback = new SocialLoginManager.LoginCallback() {
            @Override
            public void onFinished(boolean success) {
                outcomes.add(success);
            }

            @Override
            public void onUrlCaptured(String url) {
            }
        };
        // A started activity is needed as the owner of the dialog.
        helper.activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.loadingMessageResId = R.string.loading;
        helper.iconResId = R.drawable.ic_action_twitter;
        SocialLoginHelper.LoginHandler handler = new SocialLoginHelper.LoginHandler(helper);
        // Message 0 carries the authorization address; idling the looper lets the handler open the
        // dialog.
        handler.sendMessage(handler.obtainMessage(0, "https://api.twitter.com/oauth/authorize?oauth_token=t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(helper.authDialog);
        assertTrue(helper.authDialog.isShowing());

        // A callback address with a denied parameter and no verifier must end the login.
        helper.authorizationCallback.onUrlCaptured("twitterapp://connect?denied=t");
        // Exactly one outcome, and it is a failure.
        assertEquals(1, outcomes.size());
        assertEquals(Boolean.FALSE, outcomes.get(0));
    }
}

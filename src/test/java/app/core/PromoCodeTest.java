/*
 * Runs the promo-code dialog end to end against a local ApiServer stub, pointing the static
 * ServerApi at its base URL before each test. redeem types a code, presses submit and polls the
 * main looper until a dialog with a message appears, then returns that message. The
 * PromoFeatureHelper singleton is reset by reflection so that features from one test do not carry
 * into the next. Tests that need their own answer replace the server with one that has a single
 * handler on the redeem path.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import com.dradatro.apistub.ApiServer;
import com.dradatro.apistub.GoldEndpoints;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private GoldEndpoints endpoints;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        // The server is built with the key from GoldPurchaseTest.appKey and the same salt that is
        // passed to ServerApi below.
        server = new ApiServer(GoldPurchaseTest.appKey(app), "salt");
        endpoints = new GoldEndpoints();
        endpoints.mount(server);
        server.start();
        // ServerApi is static, so it is pointed at this server's URL before each test.
        ServerApi.init(app, server.baseUrl(), "salt", "vendor", "device", "35", null, "1080x1920");
        // The private static instance is set to null so that getInstance builds a fresh helper
        // with no features from earlier tests.
        Field instance = PromoFeatureHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void stopServer() {
        // Stops whichever server is current, including one a test swapped in.
        server.stop();
    }

    /** Submits code in the promo dialog and waits for the dialog that answers it. */
    private String redeem(String code) throws InterruptedException {
        PromoCodeDialog dialog = new PromoCodeDialog(activity);
        dialog.show();
        ((EditText) dialog.contentView.findViewById(R.id.popup_redeem_promo_edt_code)).setText(code);
        // The answering dialog is not there as soon as submit is clicked, so the loop below waits
        // for it.
        dialog.contentView.findViewById(R.id.popup_redeem_promo_submit).performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        // Polls up to 500 times at 10 ms, about five seconds in all, idling the main looper so
        // posted callbacks run. The latest dialog is fetched again each time because the answer
        // opens as a new dialog.
        for (int i = 0; i < 500 && answer.findViewById(R.id.dialog_message_text) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            answer = ShadowDialog.getLatestDialog();
        }
        // If no message view appeared in time, this line throws and the test fails.
        return ((TextView) answer.findViewById(R.id.dialog_message_text)).getText().toString();
    }

    /** The web API knows no code of its own: an unknown code is refused with its message. */
    @Test
    public void unknownCodeIsRefused() throws Exception {
        assertEquals(activity.getString(R.string.promocode_unknown), redeem("FREE-GOLD"));
        assertTrue(PromoFeatureHelper.getInstance(app).features.isEmpty());
    }

    /** A code the test registers unlocks its features until their expiry; a second use is refused. */
    @Test
    public void registeredCodeUnlocksItsFeaturesUntilExpiry() throws Exception {
        // The code stays valid for one day from now: 86400000 ms.
        long validTo = System.currentTimeMillis() + 86400000L;
        JsonObject features = new JsonObject();
        features.addProperty("noAds", true);
        endpoints.registerCode("WELCOME", features, validTo);

        String summary = redeem("WELCOME");
        assertTrue(summary, summary.contains(activity.getString(R.string.feature_no_ads)));
        PromoFeature noAds = PromoFeatureHelper.getInstance(app).features.get("noAds");
        assertTrue(noAds.enabled);
        assertEquals(validTo, noAds.validUntil.longValue());
        // noAds on its own does not make isProValid true.
        assertFalse(PromoFeatureHelper.getInstance(app).isProValid());

        // Redeeming the same code a second time gets the "used" message.
        assertEquals(activity.getString(R.string.promocode_used), redeem("WELCOME"));
    }

    /** A code that grants no feature flag but a customization token keeps that token. */
    @Test
    public void codeWithOnlyACustomizationTokenKeepsTheToken() throws Exception {
        // The shared server is replaced with one whose redeem path returns a fixed answer: an
        // empty feature set plus a token.
        server.stop();
        server = new ApiServer(GoldPurchaseTest.appKey(app), "salt");
        final JsonObject answer = new JsonObject();
        answer.add("features", new JsonObject());
        answer.addProperty("customizationToken", "partner");
        // Every POST to the redeem path gets this answer, whatever the code.
        server.on("POST", GoldEndpoints.REDEEM_CODE_PATH, call -> answer);
        server.start();
        ServerApi.init(app, server.baseUrl(), "salt", "vendor", "device", "35", null, "1080x1920");

        redeem("PARTNER");
        // The token is kept in the default shared preferences under promoCustomizationToken.
        assertEquals("partner", PreferenceManager.getDefaultSharedPreferences(app).getString("promoCustomizationToken", null));
    }

    /** An answer of an unknown shape ends in the server error message, not a crash. */
    @Test
    public void unknownAnswerShapeShowsServerError() throws Exception {
        server.stop();
        server = new ApiServer(GoldPurchaseTest.appKey(app), "salt");
        JsonArray unexpected = new JsonArray();
        unexpected.add("unexpected");
        // A JSON array where the redeem answer is an object in the other tests.
        server.on("POST", GoldEndpoints.REDEEM_CODE_PATH, call -> unexpected);
        server.start();
        // ServerApi is pointed at the new server's base URL, since the replacement server has its
        // own.
        ServerApi.init(app, server.baseUrl(), "salt", "vendor", "device", "35", null, "1080x1920");
        assertEquals(activity.getString(R.string.network_error_server), redeem("ANY"));
    }
}

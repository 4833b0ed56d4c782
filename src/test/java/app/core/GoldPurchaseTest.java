/*
 * Runs the gold purchase verification end to end against an in-process ApiServer with gold
 * endpoints: a user is registered and logged in through ServerApi, a purchase is recorded in
 * BillingHelper, and GoldPurchaseService handles its intent on the test thread. The outcome is
 * read from the sticky GoldPurchaseVerificationDoneEvent's status code and from GoldUserState and
 * AppEnvironment. The stub decides whether a token is a purchase the store knows, so the tests
 * choose 200, 403 or 409 by registering tokens and reusing them across users.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.dradatro.android.gold.events.GoldPurchaseVerificationDoneEvent;
import com.dradatro.android.gold.service.GoldPurchaseService;
import com.dradatro.apistub.ApiServer;
import com.dradatro.apistub.GoldEndpoints;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoldPurchaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * Holds the stub's store purchases; a token is known only after registerStorePurchase.
     */
    private final GoldEndpoints gold = new GoldEndpoints();

    @Before
    public void startServer() throws Exception {
        // Server and client are built with the same key from appKey and the same salt string, so
        // both sides use identical values.
        server = new ApiServer(appKey(app), "salt");
        // Endpoints are mounted before start, so they are in place for the first request.
        gold.mount(server);
        server.start();
        ServerApi.init(app, server.baseUrl(), "salt", "vendor", "device", "35", null, "1080x1920");
        // The default EventBus is shared by every test in the process; without clearing it, a
        // sticky event from an earlier test would answer this test's status checks.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void stopServer() {
        // Stops this test's server; the next test builds and starts a new one.
        server.stop();
    }

    /** Registers and logs in a user with the replacement; returns the user's id. */
    private String logIn(String email) throws InterruptedException {
        RegisterUserRequest registration = new RegisterUserRequest();
        registration.setEmail(email);
        registration.setPassword("secret1");
        ServerApiTest.Answer registered = new ServerApiTest.Answer();
        ServerApi.registerUser(new RegisterRequest(registration), registered);
        // Waits for the registration answer before logging in, so the login comes after the
        // account exists.
        registered.await();
        ServerApiTest.Answer login = new ServerApiTest.Answer();
        ServerApi.loginUser(new LoginUserRequest2(email, "secret1"), null, login);
        LoginUserResponse response = (LoginUserResponse) login.await().response;
        // The returned access token becomes the session token for later calls, and the session
        // records the user id and login type 1.
        ServerApi.setSessionToken(response.getAccessToken());
        UserSession.getInstance().userId.set(response.getUserId());
        UserSession.getInstance().loginType.set(1);
        return response.getUserId().toString();
    }

    /**
     * Reads APP_KEY from the application's manifest metadata; with no metadata or no such key it
     * falls back to the package name.
     */
    static String appKey(Application app) throws PackageManager.NameNotFoundException {
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return meta != null && meta.getString("APP_KEY") != null ? meta.getString("APP_KEY") : app.getPackageName();
    }

    private void verify() throws InterruptedException {
        // Builds the intent service and runs its intent handling directly on the test thread.
        Robolectric.buildIntentService(GoldPurchaseService.class, new Intent(app, GoldPurchaseService.class)).create().handleIntent();
        // Polls up to 500 times, 10 ms apart (about 5 s), while the service reports verifying,
        // idling the main looper each round so work posted there runs. It returns either way; the
        // assertions after it decide.
        for (int i = 0; i < 500 && GoldPurchaseService.isVerifying(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A fresh install: the store holds no purchase, nothing is verified and the app stays free;
     * a purchase the store doesn't confirm is refused. */
    @Test
    public void freshInstallStaysFree() throws Exception {
        String userId = logIn("ann@example.com");
        verify();
        // With nothing recorded, BillingHelper has no token for the product and no event has been
        // posted.
        assertNull(new BillingHelper(app).getPurchaseToken("gold_1year"));
        assertNull(EventBus.getDefault().getStickyEvent(GoldPurchaseVerificationDoneEvent.class));
        assertFalse(AppEnvironment.getInstance().configuration.isPro());

        BillingHelper.instance = new BillingHelper(app);
        // This token was never registered with the stub, so a 403 refusal is expected and the app
        // stays free.
        BillingHelper.instance.recordPurchase("gold_1year", "made-up-token", "{}", 0L, "4.99", userId, 1L, 0);
        verify();
        assertEquals(403, EventBus.getDefault().getStickyEvent(GoldPurchaseVerificationDoneEvent.class).statusCode);
        assertFalse(AppEnvironment.getInstance().configuration.isPro());
    }

    /** A purchase the store holds is verified with the web API and makes the user gold. */
    @Test
    public void recordedPurchaseIsVerifiedAndMakesTheUserGold() throws Exception {
        String userId = logIn("ann@example.com");
        // The token is registered with the stub before a purchase is recorded with it.
        gold.registerStorePurchase("purchase-token-1");
        BillingHelper.instance = new BillingHelper(app);
        BillingHelper.instance.recordPurchase("gold_1year", "purchase-token-1", "{\"orderId\":\"GPA.1\"}", 29990000L,
                "29,99 €", userId, System.currentTimeMillis(), 60);
        verify();
        assertEquals(200, EventBus.getDefault().getStickyEvent(GoldPurchaseVerificationDoneEvent.class).statusCode);
        assertTrue(GoldUserState.instance.isGoldUser.get());
        // the profile fetched after the verification carries the gold membership
        for (int i = 0; i < 500 && !AppEnvironment.getInstance().configuration.isPro(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppEnvironment.getInstance().configuration.isPro());
    }

    /** A receipt the web API refuses (already another user's) is final and grants nothing. */
    @Test
    public void refusedPurchaseLeavesTheUserFree() throws Exception {
        gold.registerStorePurchase("purchase-token-2");
        BillingHelper.instance = new BillingHelper(app);
        // logIn runs while the argument list is evaluated, so the first user is logged in before
        // recordPurchase receives that user's id.
        BillingHelper.instance.recordPurchase("gold_1month", "purchase-token-2", "{}", 0L, "4.99", logIn("ann@example.com"), 1L, 0);
        verify();
        // The same token again, now for a second user logged in the same way, after the first
        // user's verification has claimed it.
        BillingHelper.instance.recordPurchase("gold_1year", "purchase-token-2", "{}", 0L, "4.99", logIn("bob@example.com"), 1L, 0);
        // Clears the gold state the first user's verification set, so the final check reflects
        // only the second verification.
        GoldUserState.instance.setGoldUser(false);
        verify();
        assertEquals(409, EventBus.getDefault().getStickyEvent(GoldPurchaseVerificationDoneEvent.class).statusCode);
        // A 409 refusal still marks the product's verification as done.
        assertTrue(BillingHelper.instance.isVerificationDone("gold_1year"));
        assertFalse(GoldUserState.instance.isGoldUser.get());
    }
}

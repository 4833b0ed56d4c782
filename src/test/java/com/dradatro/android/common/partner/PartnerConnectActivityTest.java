/*
 * Checks how the partner connect screen routes web addresses. The helper resultFor builds a new
 * activity each time and checks that the web view first loaded the connect path under the API base
 * address. It then checks that an authorisation page on the partner's own site stays in the web
 * view and does not end the screen. Finally it feeds the given address to the web view client and
 * returns the result code the activity finished with. The test calls it once with a success
 * callback and once with an error callback.
 */
package com.dradatro.android.common.partner;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.heartrate.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.ApiUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connect page comes from the web API's address; the partner's pages stay in the web view, the
 * first other address ends the screen with 200, an error address with 500.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerConnectActivityTest {

    /**
     * Each call builds and creates a fresh activity, so the two results do not affect each other.
     */
    private static int resultFor(String address) {
        PartnerConnectActivity activity = Robolectric.buildActivity(PartnerConnectActivity.class).create().get();
        WebView webView = (WebView) activity.findViewById(R.id.activity_partner_connect_webview);
        assertEquals(ApiUrls.getApiBaseUrl() + "/connect/jawbone", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the web view loads the address itself, so the partner's pages stay on
        // screen.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://jawbone.com/auth/oauth2/auth?client_id=1"));
        assertFalse(activity.isFinishing());
        // The return value is not checked; what matters is that the activity finishes and which
        // result code it sets.
        client.shouldOverrideUrlLoading(webView, address);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void callbackAddressReturns200AndErrorAddressReturns500() {
        // For example, ".../connect/jawbone/done?code=abc" finishes with 200, while the same path
        // with "?error=access_denied" finishes with 500.
        assertEquals(200, resultFor(ApiUrls.getApiBaseUrl() + "/connect/jawbone/done?code=abc"));
        assertEquals(500, resultFor(ApiUrls.getApiBaseUrl() + "/connect/jawbone/done?error=access_denied"));
    }
}

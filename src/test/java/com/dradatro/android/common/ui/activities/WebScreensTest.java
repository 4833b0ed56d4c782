/*
 * Checks the two web view screens. redirect starts WebViewRedirectActivity with the address in its
 * REDIRECT_URL extra. The redirect screen must load that address, keep other pages in the view,
 * and finish only when progress reaches 100. A store link instead starts a view intent aimed at
 * the store app and finishes the screen. The terms screen must load AppEnvironment's terms address
 * and keep an in-page link inside the web view.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.webkit.WebView;

import com.dradatro.android.heartrate.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.ApiUrls;
import app.core.AppEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screens: the redirect screen loads its address and closes once the page has loaded, a
 * store link on the way goes to the store; the terms screen loads the terms and keeps its links.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * setup runs the whole start sequence, so the web view has already been asked to load the
     * address.
     */
    private static WebViewRedirectActivity redirect(String url) {
        return Robolectric.buildActivity(WebViewRedirectActivity.class,
                new Intent().putExtra("REDIRECT_URL", url)).setup().get();
    }

    @Test
    public void redirectScreenClosesWhenLoadedAndHandsStoreLinksToTheStore() {
        String url = ApiUrls.getApiBaseUrl() + "/apps/android/redirect?id=1";
        WebViewRedirectActivity activity = redirect(url);
        WebView webView = (WebView) activity.findViewById(R.id.activity_web_view_redirect_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // An ordinary page under the API address is not taken over; the web view loads it.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ApiUrls.getApiBaseUrl() + "/next"));
        // Progress 60 is a partly loaded page, so the screen stays open.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertFalse(activity.isFinishing());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertTrue(activity.isFinishing());

        // A new activity is built because the first one has already finished.
        activity = redirect(url);
        webView = (WebView) activity.findViewById(R.id.activity_web_view_redirect_webview);
        // The store link is handed to the store app instead of loading in the view.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsScreenLoadsTheTerms() {
        TermsOfServiceActivity activity = Robolectric.buildActivity(TermsOfServiceActivity.class).create().get();
        WebView webView = (WebView) activity.findViewById(R.id.activity_terms_of_service_webview);
        assertEquals(AppEnvironment.getInstance().termsUrl, shadowOf(webView).getLastLoadedUrl());
        // false means the "#privacy" link stays in the terms web view.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, AppEnvironment.getInstance().termsUrl + "#privacy"));
    }
}

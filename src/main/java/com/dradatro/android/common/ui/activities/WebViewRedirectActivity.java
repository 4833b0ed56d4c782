/*
 * Runs a redirect chain inside a WebView and leaves as soon as the chain either finishes loading
 * or reaches a store link. Two listeners share the job: the chrome client watches progress and
 * ends the activity at 100, and the view client sends market and Play links to CommonUtils.openUrl
 * and ends it too. The starting address comes from the intent, and no result is returned to the
 * caller.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

import app.core.CommonUtils;
import com.dradatro.android.heartrate.R;

/**
 * Loads the REDIRECT_URL extra (a link through the redirect service) and closes when the page has
 * loaded; a store link on the way is handed to the store.
 */
public class WebViewRedirectActivity extends DradatroBaseFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_web_view_redirect);

        // Both clients are set before loadUrl, so even the first redirect passes through them.
        WebView webView = (WebView) findViewById(R.id.activity_web_view_redirect_webview);
        // Closes the redirect activity as soon as the page reports that it has fully loaded.
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView webview, int newProgress)
            {
                super.onProgressChanged(webview, newProgress);
                // Progress 100 means the page is done. The isFinishing check keeps later reports of 100
                // from calling finish again.
                if (newProgress == 100 && !WebViewRedirectActivity.this.isFinishing())
                {
                    // The check also skips this call when the view client has already finished the
                    // activity for a store link.
                    WebViewRedirectActivity.this.finish();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Empty URLs and anything that is not a market or Play Store link load normally in the
                // WebView.
                if (TextUtils.isEmpty(url)
                        || (!url.startsWith("market://")
                        && !url.startsWith("https://play.google.com")
                        && !url.startsWith("http://play.google.com")))
                {
                    return false;
                }

                // Web Play Store links are opened with the com.android.vending package. market links go to
                // whatever handles them.
                if (url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com"))
                {
                    // Both the http and https forms of the Play address reach this branch, so
                    // either one is opened with the store package.
                    CommonUtils.openUrl(WebViewRedirectActivity.this, url, "com.android.vending");
                }
                else
                {
                    CommonUtils.openUrl(WebViewRedirectActivity.this, url, null);
                }
                // The activity closes after handing the link off. Returning false still lets the WebView
                // go on with the load.
                WebViewRedirectActivity.this.finish();
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("REDIRECT_URL"));
    }
}

package com.dradatro.android.common.ui.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the redirect activity as soon as the page reports that it has fully loaded.
 */
final class WebViewRedirectActivity$1 extends WebChromeClient
{
    final WebViewRedirectActivity activity;

    WebViewRedirectActivity$1(WebViewRedirectActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webview, int newProgress)
    {
        super.onProgressChanged(webview, newProgress);
        // Progress 100 means the page is done. The isFinishing check keeps later reports of 100
        // from calling finish again.
        if (newProgress == 100 && !this.activity.isFinishing())
        {
            this.activity.finish();
        }
    }
}

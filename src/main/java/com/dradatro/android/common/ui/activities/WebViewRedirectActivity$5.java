package com.dradatro.android.common.ui.activities;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.CommonUtils;

final class WebViewRedirectActivity$5 extends WebViewClient
{
    final WebViewRedirectActivity activity;

    WebViewRedirectActivity$5(WebViewRedirectActivity activity)
    {
        super();
        this.activity = activity;
    }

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
            CommonUtils.openUrl(this.activity, url, "com.android.vending");
        }
        else
        {
            CommonUtils.openUrl(this.activity, url, null);
        }
        // The activity closes after handing the link off. Returning false still lets the WebView
        // go on with the load.
        this.activity.finish();
        return false;
    }
}

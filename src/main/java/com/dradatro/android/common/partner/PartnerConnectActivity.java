/*
 * Hosts the partner's connect flow in a web view and hands the PartnerApi back as the result.
 * onCreate reads the PartnerApi extra, wires a progress handler and a redirect handler, then loads
 * the connect page; the redirect handler is what ends the activity.
 */
package com.dradatro.android.common.partner;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

import app.core.ApiUrls;
import com.dradatro.android.heartrate.R;

/**
 * The partner's sign-in in a web view, started with the caller's PartnerApi as the "jaw_bone_api"
 * extra. The connect page and the partner's own pages load here; the first address that is neither
 * ends the screen, returning the PartnerApi with 200, or with 500 when it is an error address.
 */
public class PartnerConnectActivity extends DradatroBaseFragmentActivity
{
    /**
     * Package-private and set only in onCreate; null if the starting intent lacked the extra, and
     * then the result intent carries null.
     */
    PartnerApi partnerApi;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_partner_connect);
        partnerApi = getIntent().getParcelableExtra("jaw_bone_api");

        WebView webView = (WebView) findViewById(R.id.activity_partner_connect_webview);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public final void onProgressChanged(WebView webview, int i)
            {
                super.onProgressChanged(webview, i);
                // Progress 100 means the page finished loading, so progress is hidden; any smaller
                // value shows it again.
                if (i == 100)
                {
                    setProgressVisible(false);
                    return;
                } else
                {
                    setProgressVisible(true);
                    return;
                }
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webview, String s)
            {
                if (isFinishing())
                {
                    // Returning true stops any further loading while the activity is already closing.
                    return true;
                }
                // Addresses that this check accepts stay in the web view: returning false lets it
                // load them.
                if (PartnerApi.isJawboneUrl(s))
                {
                    return false;
                }
                Intent intent = new Intent();
                // The result uses the same extra key as the start, so the caller reads the
                // PartnerApi back under the key it sent it with.
                intent.putExtra("jaw_bone_api", partnerApi);
                if (PartnerApi.isErrorUrl(s))
                {
                    // The result code is 500 for an error redirect and 200 otherwise; the same intent is
                    // returned in both cases.
                    setResult(500, intent);
                } else
                {
                    setResult(200, intent);
                }
                // finish runs after setResult so the chosen code and intent reach the caller; any
                // later redirect hits the isFinishing check above.
                finish();
                return false;
            }
        });
        // The connect page is served under the web API's address.
        webView.loadUrl(ApiUrls.getApiBaseUrl() + "/connect/jawbone");
    }

    /**
     * Maps the flag to the base activity's showProgress or hideProgress.
     */
    private void setProgressVisible(boolean visible)
    {
        if (visible)
        {
            showProgress();
        } else
        {
            hideProgress();
        }
    }
}

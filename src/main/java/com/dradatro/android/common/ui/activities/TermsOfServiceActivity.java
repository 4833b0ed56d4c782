/*
 * Shows the page at AppEnvironment's termsUrl in a WebView inside the base activity's content
 * frame, with an up arrow that finishes the activity and a portrait lock on phones.
 */
package com.dradatro.android.common.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

import app.core.AppEnvironment;
import app.core.CommonUtils;
import com.dradatro.android.heartrate.R;

public class TermsOfServiceActivity extends DradatroBaseFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_terms_of_service);

        WebView webview = (WebView) findViewById(R.id.activity_terms_of_service_webview);
        // Returning false lets the WebView load followed links itself instead of passing them to
        // another app.
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }
        });
        webview.loadUrl(AppEnvironment.getInstance().termsUrl);

        // getSupportActionBar returns null when no action bar was set, for example when the theme
        // disables the base class's toolbar.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // limit screen rotation on phones
        if (!CommonUtils.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(this, "terms_of_service");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow finishes the activity, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one WebView inside the base activity's content area and points it at the intent's "url"
 * extra, loaded once on creation. No WebViewClient is set, so link handling follows the WebView's
 * defaults.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.heartrate.R;


/**
 * Shows a message the server sent as a web page (a queued link message, see ShowMessageRunnable):
 * loads the "url" extra.
 */
public class MessageWhiteboardActivity extends DradatroBaseFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_message_whiteboard);
        ((WebView) findViewById(R.id.activity_message_whiteboard_webview)).loadUrl(getIntent().getStringExtra("url"));
    }
}

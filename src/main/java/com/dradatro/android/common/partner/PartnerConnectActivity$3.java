package com.dradatro.android.common.partner;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PartnerConnectActivity$3
        extends WebViewClient
{

    final PartnerConnectActivity activity;

    PartnerConnectActivity$3(PartnerConnectActivity partnerconnectactivity)
    {
        activity = partnerconnectactivity;
        super();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        if (activity.isFinishing())
        {
            // Returning true stops any further loading while the activity is already closing.
            return true;
        }
        if (PartnerApi.isJawboneUrl(s))
        {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("jaw_bone_api", activity.partnerApi);
        if (PartnerApi.isErrorUrl(s))
        {
            // The result code is 500 for an error redirect and 200 otherwise; the same intent is
            // returned in both cases.
            activity.setResult(500, intent);
        } else
        {
            activity.setResult(200, intent);
        }
        activity.finish();
        return false;
    }
}

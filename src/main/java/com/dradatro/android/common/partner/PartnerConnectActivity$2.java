package com.dradatro.android.common.partner;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class PartnerConnectActivity$2
        extends WebChromeClient
{

    final PartnerConnectActivity activity;

    PartnerConnectActivity$2(PartnerConnectActivity partnerconnectactivity)
    {
        activity = partnerconnectactivity;
        super();
    }

    @Override
    public final void onProgressChanged(WebView webview, int i)
    {
        super.onProgressChanged(webview, i);
        if (i == 100)
        {
            PartnerConnectActivity.access$3800(activity, false);
            return;
        } else
        {
            PartnerConnectActivity.access$3800(activity, true);
            return;
        }
    }
}

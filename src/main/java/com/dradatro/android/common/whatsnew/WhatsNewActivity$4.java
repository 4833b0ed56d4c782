package com.dradatro.android.common.whatsnew;

import android.view.View;

/**
 * Click listener that routes the tap through the activity's back handling, so it behaves exactly
 * like the system back button.
 */
final class WhatsNewActivity$4 implements View.OnClickListener
{
    final WhatsNewActivity outer;

    WhatsNewActivity$4(WhatsNewActivity paramWhatsNewActivity)
    {
        this.outer = paramWhatsNewActivity;
    }

    @Override
    public final void onClick(View paramView)
    {
        this.outer.onBackPressed();
    }
}

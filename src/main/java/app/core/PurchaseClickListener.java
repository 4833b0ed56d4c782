/*
 * Click handler that builds an intent with GoldHelper from the fragment's productId and screenName
 * and starts it from the fragment's activity.
 */
package app.core;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Starts the gold screen for the fragment's product and screen name
 */
final class PurchaseClickListener implements View.OnClickListener {
    final BenefitPurchaseFragment f;

    PurchaseClickListener(BenefitPurchaseFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = f.getActivity();
        // Fields are read at click time, so later changes to the fragment apply.
        Intent intent = GoldHelper.createGoldIntent(activity, f.productId, f.screenName);
        activity.startActivity(intent);
    }
}

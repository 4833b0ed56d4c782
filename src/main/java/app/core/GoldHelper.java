/*
 * Returns an explicit intent for GoldActivity; productId goes in as the trigger extra and
 * screenName as source, which GoldActivity copies into its fragment's arguments.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent of the gold screen for a product (trigger) and the screen it is opened from
 * (source).
 */
public final class GoldHelper {
    public static Intent createGoldIntent(Context context, String productId, String screenName) {
        Intent intent = new Intent(context, GoldActivity.class);
        intent.putExtra("trigger", productId);
        intent.putExtra("source", screenName);
        return intent;
    }
}

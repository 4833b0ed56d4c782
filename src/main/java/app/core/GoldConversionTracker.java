/*
 * A lazily created singleton with three reporters that share createEvent: each builds an
 * AdjustEvent for a name, adds its own parameters and sends it through Adjust.trackEvent. When the
 * configuration has no token for a name, a debug line is logged and the event is dropped, so a
 * missing entry silences that report without any error.
 */
package app.core;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Reports a verified gold purchase to Adjust: the revenue, the gold screen's event and the
 * trigger that converted, each under the event token the configuration gives for its name.
 */
public final class GoldConversionTracker {
    private static GoldConversionTracker instance;

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized GoldConversionTracker getInstance() {
        if (instance == null) {
            instance = new GoldConversionTracker();
        }
        return instance;
    }

    public void trackPurchase(Context context, String currency, double price, String sku, String orderId) {
        AdjustEvent event = createEvent("gold_purchase");
        if (event == null) {
            return;
        }
        event.setRevenue(price, currency);
        event.setOrderId(orderId);
        event.addCallbackParameter("sku", sku);
        Adjust.trackEvent(event);
    }

    /**
     * Unlike the other two reporters, the caller chooses the name used for the token lookup; the
     * label travels as a callback parameter.
     */
    public void trackEvent(Context context, String name, String label) {
        AdjustEvent event = createEvent(name);
        if (event == null) {
            return;
        }
        event.addCallbackParameter("label", label);
        Adjust.trackEvent(event);
    }

    public void trackConversion(Context context, String trigger) {
        AdjustEvent event = createEvent("gold_conversion");
        if (event == null) {
            return;
        }
        event.addCallbackParameter("trigger", trigger);
        Adjust.trackEvent(event);
    }

    private static AdjustEvent createEvent(String name) {
        String token = AppEnvironment.getInstance().configuration.getAdjustEventToken(name);
        if (token == null) {
            Logger.forTag("Gold").debug("no adjust token for " + name);
            return null;
        }
        return new AdjustEvent(token);
    }
}

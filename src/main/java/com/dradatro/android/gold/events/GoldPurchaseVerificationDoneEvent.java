/*
 * Immutable holder of the status code; receivers read statusCode to tell success from failure.
 */
package com.dradatro.android.gold.events;

/**
 * The web API answered a purchase verification; 200 made the user gold.
 */
public class GoldPurchaseVerificationDoneEvent {
    public final int statusCode;

    public GoldPurchaseVerificationDoneEvent(int statusCode) {
        this.statusCode = statusCode;
    }
}

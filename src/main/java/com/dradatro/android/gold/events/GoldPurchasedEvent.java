package com.dradatro.android.gold.events;

/**
 * Sticky while a purchase is being verified with the web API.
 */
public class GoldPurchasedEvent {
}

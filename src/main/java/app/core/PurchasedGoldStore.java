/*
 * Groups preference-backed fields that together record one purchase. Each field is created with
 * its preference key, its value type and a default: an empty string for the text fields and zero
 * for the two numbers. The price is a Long and the event index an Integer, so the type given to
 * each field has to match what is stored under its key.
 */
package app.core;

/**
 * What the gold screen last sold: the product, its price and order, and the screen and event that
 * led to it, for the conversion tracking after the purchase is verified.
 */
public final class PurchasedGoldStore {
    public PreferenceField<String> sku = new PreferenceField<String>(String.class, "goldPurchasedSku", "");
    public PreferenceField<String> orderId = new PreferenceField<String>(String.class, "goldPurchasedOrderId", "");
    public PreferenceField<String> currency = new PreferenceField<String>(String.class, "goldPurchasedCurrency", "");
    public PreferenceField<Long> priceMicros = new PreferenceField<Long>(Long.class, "goldPurchasedPriceMicros", 0L);
    public PreferenceField<String> premiumTrigger = new PreferenceField<String>(String.class, "goldPurchasedTrigger", "");
    public PreferenceField<String> eventName = new PreferenceField<String>(String.class, "goldPurchasedEventName", "");
    public PreferenceField<Integer> eventIndex = new PreferenceField<Integer>(Integer.class, "goldPurchasedEventIndex", 0);
    public PreferenceField<String> eventLabel = new PreferenceField<String>(String.class, "goldPurchasedEventLabel", "");
}

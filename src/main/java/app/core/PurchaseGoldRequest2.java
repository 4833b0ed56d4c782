/*
 * Converter that reports an in-app gold purchase to the server and reads no reply, since parse
 * returns null for any input. createRequest nests the constructor values into a fixed shape: a
 * product and a price form the offer, the offer and the payment sit under a purchase, and the
 * purchase is wrapped in a PurchaseGoldRequest. A new object tree is built on every call.
 */
package app.core;

import at.dradatro.server.comm.resources.data.gold.GoldOffer;
import at.dradatro.server.comm.resources.data.gold.GoldPayment;
import at.dradatro.server.comm.resources.data.gold.GoldPrice;
import at.dradatro.server.comm.resources.data.gold.GoldProduct;
import at.dradatro.server.comm.resources.data.gold.GoldPurchase;
import at.dradatro.server.comm.resources.data.gold.PurchaseGoldRequest;

public final class PurchaseGoldRequest2 implements Converter
{
    final String appKey;
    final String appVersion;
    final float  amount;
    final String currency;
    final long   duration;
    /**
     * purchasedAt and timezoneOffset are passed through unchanged, and the offset is not applied
     * to the timestamp here.
     */
    final long   purchasedAt;
    final String receipt;
    final String sku;
    final int    timezoneOffset;
    final String userId;
    
    public PurchaseGoldRequest2(final String userId, final long duration, final String sku, final String currency, final float amount, final String receipt, final long purchasedAt, final int timezoneOffset, final String appKey, final String appVersion) {
        this.userId = userId;
        this.duration = duration;
        this.sku = sku;
        this.currency = currency;
        this.amount = amount;
        this.receipt = receipt;
        this.purchasedAt = purchasedAt;
        this.timezoneOffset = timezoneOffset;
        this.appKey = appKey;
        this.appVersion = appVersion;
    }
    
    @Override
    public final Object createRequest() {
        final GoldProduct product = new GoldProduct();
        product.setUserId(this.userId);
        // The product type is always gold; only the duration varies.
        product.setType("gold");
        product.setDuration(this.duration);
        final GoldPrice price = new GoldPrice();
        price.setSku(this.sku);
        price.setCurrency(this.currency);
        price.setAmount(this.amount);
        final GoldOffer offer = new GoldOffer();
        offer.setProduct(product);
        offer.setPrice(price);
        final GoldPayment payment = new GoldPayment();
        // Payment type and provider are both the constant googleAppStore, whatever the receipt
        // holds.
        payment.setType("googleAppStore");
        payment.setProvider("googleAppStore");
        payment.setReceipt(this.receipt);
        payment.setPurchasedAt(this.purchasedAt);
        payment.setPurchasedAtTimezoneOffset(this.timezoneOffset);
        final GoldPurchase purchase = new GoldPurchase();
        // The user id is set twice, on the product and on the purchase, both times from the same
        // field.
        purchase.setUserId(this.userId);
        purchase.setAppKey(this.appKey);
        purchase.setAppVersion(this.appVersion);
        purchase.setOffer(offer);
        purchase.setPayment(payment);
        final PurchaseGoldRequest purchaseGoldRequest = new PurchaseGoldRequest();
        purchaseGoldRequest.setPurchase(purchase);
        return purchaseGoldRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        return null;
    }
}

/*
 * Write-only price of one store item: its sku, currency and amount.
 */
package at.dradatro.server.comm.resources.data.gold;

/**
 * The price paid in the store.
 */
public class GoldPrice {
    private String sku;
    private String currency;
    /**
     * Float, so the amount is a binary approximation; for example, 0.99 is not held exactly.
     */
    private Float amount;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }
}

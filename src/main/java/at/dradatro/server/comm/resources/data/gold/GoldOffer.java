/*
 * Write-only pairing of one GoldProduct with one GoldPrice, both set through setters and nested
 * inside GoldPurchase.
 */
package at.dradatro.server.comm.resources.data.gold;

/**
 * A product at a price.
 */
public class GoldOffer {
    private GoldProduct product;
    private GoldPrice price;

    public void setProduct(GoldProduct product) {
        this.product = product;
    }

    public void setPrice(GoldPrice price) {
        this.price = price;
    }
}

/*
 * Write-only wrapper that nests a single GoldPurchase under the purchase field.
 */
package at.dradatro.server.comm.resources.data.gold;

/**
 * Sends a purchase to the server to be verified.
 */
public class PurchaseGoldRequest {
    private GoldPurchase purchase;

    public void setPurchase(GoldPurchase purchase) {
        this.purchase = purchase;
    }
}

/*
 * Holds one int status, set only by its constructor; being primitive, it is never null.
 */
package at.dradatro.server.comm.resources.data.gold;

/**
 * Answer of the purchase verification; it holds only the HTTP status, the body is not read.
 */
public class PurchaseGoldResponse {
    private int status;

    public PurchaseGoldResponse(int status) {
        this.status = status;
    }
}

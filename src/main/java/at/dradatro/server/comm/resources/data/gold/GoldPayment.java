/*
 * Write-only payment record for a gold purchase: type, provider, receipt, and purchase time with
 * its time zone offset, each set through its own setter.
 */
package at.dradatro.server.comm.resources.data.gold;

/**
 * The store's payment and its receipt.
 */
public class GoldPayment {
    private String type;
    private String provider;
    private String receipt;
    /**
     * Long wrapper, so an unset time stays null rather than becoming zero; the offset beside it
     * works the same way.
     */
    private Long purchasedAt;
    private Integer purchasedAtTimezoneOffset;

    public void setType(String type) {
        this.type = type;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setPurchasedAt(Long purchasedAt) {
        this.purchasedAt = purchasedAt;
    }

    public void setPurchasedAtTimezoneOffset(Integer purchasedAtTimezoneOffset) {
        this.purchasedAtTimezoneOffset = purchasedAtTimezoneOffset;
    }
}

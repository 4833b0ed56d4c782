/*
 * Holds one subscription as a read-only record: its fields are private and it has only getters, so
 * only code that writes fields directly, such as Java deserialization, can fill it.
 */
package at.dradatro.server.comm.resources.data.user;

import java.io.Serializable;

/**
 * A subscription of the user.
 */
public class SubscriptionData implements Serializable {
    private String status;
    private Long paidContractSince;
    private Boolean active;
    private String planName;
    private String paymentProvider;

    public String getStatus() {
        return status;
    }

    public Long getPaidContractSince() {
        return paidContractSince;
    }

    public Boolean getActive() {
        return active;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPaymentProvider() {
        return paymentProvider;
    }
}

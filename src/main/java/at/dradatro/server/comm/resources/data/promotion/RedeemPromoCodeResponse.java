/*
 * Read-only answer to a promo code redemption, also used as the promotion inside both MeResponse
 * classes; no shown code writes its fields.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * A redeemed promotion: its features, their expiry and its welcome message.
 */
public class RedeemPromoCodeResponse {
    /**
     * Integer wrapper, so a missing status stays null; comparing two Integers with == compares
     * references, so two separate Integer objects holding 200, which lies outside the cached range
     * of -128 to 127, can compare unequal.
     */
    private Integer statusCode;
    private AppFeatureSettings features;
    private Long validTo;
    private String customizationToken;
    private Integer campaignId;
    private String welcomeTitle;
    private String welcomeMessage;
    private ProductSettings products;

    public Integer getStatusCode() {
        return statusCode;
    }

    public AppFeatureSettings getFeatures() {
        return features;
    }

    public Long getValidTo() {
        return validTo;
    }

    public String getCustomizationToken() {
        return customizationToken;
    }

    public Integer getCampaignId() {
        return campaignId;
    }

    public String getWelcomeTitle() {
        return welcomeTitle;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public ProductSettings getProducts() {
        return products;
    }
}

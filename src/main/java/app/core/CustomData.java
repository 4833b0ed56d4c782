/*
 * A plain mutable holder with public fields and no logic; the numbers start at 0, isPro at false,
 * and the strings and previousPro at null until a tracker sets them.
 */
package app.core;

/**
 * The custom data the trackers fill for each Adjust event (its callback parameters).
 */
public final class CustomData {
    public int schemaVersion;
    public String userId;
    public String timezoneOffset;
    public String appVersion;
    public boolean isPro;
    public Boolean previousPro;
    public String deviceName;
    public int deviceClassId;
    public String utmCampaign;
    public String utmSource;
    public String utmMedium;
    public String utmContent;
    public String utmTerm;
    public String premiumTrigger;
    public String productId;
    public String currency;
    public double revenue;
}

/*
 * A plain mutable holder with public fields and no logic; every field stays null until set.
 */
package app.core;

/**
 * What an opened deep link is reported with: its scheme, path and UTM values.
 */
public final class DeepLinkParams {
    public String scheme;
    public String path;
    public String utmSource;
    public String utmMedium;
    public String utmCampaign;
    public String utmContent;
    public String utmTerm;
}

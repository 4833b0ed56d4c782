/*
 * Static string preference fields for five UTM attribution values and a premium trigger, created
 * once when the class loads. Each is built from String.class, a short key and a second string,
 * such as "direct" for the source, "none" for the medium and "not_set" for the other UTM values.
 */
package app.core;

public final class UtmParameters {
    public static PreferenceField<String> userSource;
    public static PreferenceField<String> userMedium;
    public static PreferenceField<String> userCampaign;
    public static PreferenceField<String> userContent;
    public static PreferenceField<String> userTerm;
    public static PreferenceField<String> premiumTrigger;

    static {
        UtmParameters.userSource = new PreferenceField<String>(String.class, "usrc", "direct");
        UtmParameters.userMedium = new PreferenceField<String>(String.class, "umed", "none");
        UtmParameters.userCampaign = new PreferenceField<String>(String.class, "ucam", "not_set");
        UtmParameters.userContent = new PreferenceField<String>(String.class, "ucon", "not_set");
        UtmParameters.userTerm = new PreferenceField<String>(String.class, "uter", "not_set");
        UtmParameters.premiumTrigger = new PreferenceField<String>(String.class, "premiumTrigger", "");
    }
}

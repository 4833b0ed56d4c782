/*
 * Holds four PreferenceFields, each built from its value type, preference key and default value:
 * empty strings for both tokens, false for the login flag and -1 for the conflicting user id.
 */
package app.core;

/**
 * Settings of the signed-in session: the stored access token, the conflicting-user login
 * that is reported once, and the customization token a promotion gave.
 */
public final class SessionSettings
{
    public PreferenceField<String> accessToken = new PreferenceField(String.class, "accessToken", "");
    public PreferenceField<Boolean> conflictingUserLogin = new PreferenceField(Boolean.class, "conflictingUserLogin", false);
    public PreferenceField<Long> conflictingUserId = new PreferenceField(Long.class, "conflictingUserId", -1L);
    public PreferenceField<String> customizationToken = new PreferenceField(String.class, "customizationToken", "");
}

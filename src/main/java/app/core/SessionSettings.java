package app.core;

/**
 * Settings of the signed-in session: the stored access token and the conflicting-user login
 * that is reported once.
 */
public final class SessionSettings
{
    public PreferenceField<String> accessToken = new PreferenceField(String.class, "accessToken", "");
    public PreferenceField<Boolean> conflictingUserLogin = new PreferenceField(Boolean.class, "conflictingUserLogin", false);
    public PreferenceField<Long> conflictingUserId = new PreferenceField(Long.class, "conflictingUserId", -1L);
}

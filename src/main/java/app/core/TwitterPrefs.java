/*
 * Reads a Twitter access token saved in the app-private Twitter_Preferences store, building it
 * only when both auth_key and auth_secret_key are present.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

public final class TwitterPrefs
{
    public SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public TwitterPrefs(final Context context)
    {
        this.preferences = context.getSharedPreferences("Twitter_Preferences", Context.MODE_PRIVATE);
        // One editor is created at construction for this preferences object.
        this.editor = this.preferences.edit();
    }

    public final AccessToken loadAccessToken()
    {
        String token = this.preferences.getString("auth_key", null);
        String tokenSecret = this.preferences.getString("auth_secret_key", null);
        // If either value is missing, for example a key saved without its secret, the result is
        // null rather than a half-filled token.
        if (token != null && tokenSecret != null)
        {
            return new AccessToken(token, tokenSecret);
        }
        else
        {
            return null;
        }
    }
}

/*
 * Sends every account request the system makes for the app's account type into the app's own
 * launch screen. Adding an account, fetching a token the store lacks and updating credentials all
 * return the same intent, which carries the request's response object so that screen can answer
 * the caller. Editing properties is refused with an exception, confirming credentials and token
 * labels give null, and every feature query reports false.
 */
package app.core;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The authenticator of the app's account type. The app adds the account itself after a login
 * (DeviceAccountHandler), with the session token as auth token; where the system asks the
 * authenticator for a new account, a missing token or new credentials, the user signs in through
 * the app.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used only to find the app's own launch intent in signInThroughApp.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        return signInThroughApp(response);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // the system answers with the stored token itself: it asks here only when there is none
        return signInThroughApp(response);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return signInThroughApp(response);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // The answer is false whatever features are asked for, even for an empty list.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Putting the intent under KEY_INTENT makes the account manager start it instead of taking a
     * result. The response extra lets the started screen finish the waiting request.
     * getLaunchIntentForPackage gives null when the package has no launcher activity, so the app
     * must declare one or putExtra throws.
     */
    private Bundle signInThroughApp(AccountAuthenticatorResponse response) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }
}

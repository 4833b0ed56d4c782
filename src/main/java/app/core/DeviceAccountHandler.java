/*
 * Mirrors the signed-in user's profile and access token into an Android system account so the
 * login survives outside the app's own storage. One lazily created singleton holds the
 * AccountManager and a cached Account, which nearly every method fills on demand by scanning
 * accounts of the app's authenticator type for the one whose "environment" entry matches the
 * current environment. addAccount turns the UserSession into a fresh account, replacing any
 * earlier one for that environment. loginUsingActiveDeviceAccount copies the stored entries back
 * into the UserSession. The update methods write only non-empty fields into an account whose
 * stored user_id matches.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.user.UserData;

/**
 * Every profile field is stored as an AccountManager user-data string under a snake_case key, so
 * numbers and booleans are written with String.valueOf and parsed back when read.
 */
public class DeviceAccountHandler {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DeviceAccountHandler instance;
    private Context context;
    private AccountManager accountManager;
    /**
     * Set from the caller's flag at the end of a successful loginUsingActiveDeviceAccount.
     */
    public boolean loggedIn = false;
    public boolean hasPendingUpdate = false;
    /**
     * Epoch milliseconds of the last logout; hasRecentlyLoggedOut compares it against the current
     * time, so the default 0 reads as long ago.
     */
    public long lastLogoutTime = 0L;
    /**
     * Cached account for the current environment; null until found, and reset to null by
     * removeAccount so the next accessor searches again.
     */
    @Nullable
    private Account account;

    /**
     * Holding the application context rather than the caller's keeps the singleton from retaining
     * a short-lived component; the first lookup runs here and may still yield null.
     */
    private DeviceAccountHandler(Context context) {
        this.context = context.getApplicationContext();
        accountManager = AccountManager.get(context);
        account = findActiveAccount();
    }

    /**
     * Only the context of the very first call is used; later contexts are ignored once the
     * instance exists.
     */
    public static DeviceAccountHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceAccountHandler.class) {
                // Second check inside the lock stops two threads that both saw null from creating
                // two instances.
                if (instance == null) {
                    Logger.tag("SSO DAH").info("DeviceAccountHandler instance created!");
                    instance = new DeviceAccountHandler(context);
                }
            }
        }

        return instance;
    }

    //region AccessToken

    /**
     * Get the auth token for the associated user.
     *
     * @return The auth token for the associated user. May be null!
     */
    public final String getAuthToken() {
        String authToken = null;
        // A token cannot be read without an account, so a missing cache triggers a fresh
        // environment scan first.
        if (account == null) {
            account = findActiveAccount();
        }

        if (account != null) {
            authToken = accountManager.peekAuthToken(account, "dradatro");
            Logger.tag("SSO DAH").debug("accountManager.peekAuthToken was called");

            // An empty token makes this branch call accountExists, which rescans and re-caches the
            // account before the second peek.
            if (TextUtils.isEmpty(authToken) && accountExists()) {
                // accountExists() may have refreshed the account, so try once more
                authToken = accountManager.peekAuthToken(account, "dradatro");
                Logger.tag("SSO DAH").debug("accountManager.peekAuthToken was called AGAIN!");
            }
        }

        // An empty result while the session still reports a connected login is treated as a broken
        // login and forces a logout; any exception from the logout is swallowed so the caller
        // still gets the (empty) token.
        if (TextUtils.isEmpty(authToken) && UserSession.getInstance().isAnyLoginConnected()) {
            try {
                Logger.tag("SSO DAH").warn("Token is null! Logging out user!!!");
                new UserHelper();
                UserHelper.logoutUser(context);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return authToken;
    }
    //endregion

    //region DeviceAccount update

    /**
     * Writes the data of the given {@link UserSession} to the device account.
     * Empty fields are not written.
     *
     * @param user the profile whose data is copied into the account
     */
    public final void updateUser(final UserSession user) {
        // accountExists also refreshes the cached account, so writeUserData below works on the
        // current environment's account.
        if (user == null || !accountExists()) {
            Logger.tag("SSO DAH").warn("updateUser FAILED as user is null or device account does not exist!");

        } else {
            DeviceAccount.Builder deviceBuilder = new DeviceAccount.Builder(user.userId.get(), null);
            deviceBuilder.firstName = user.firstName.get();
            deviceBuilder.lastName = user.lastName.get();
            // Birthday is stored as epoch milliseconds, the same unit
            // loginUsingActiveDeviceAccount passes to setBirthdayFromMillis.
            deviceBuilder.birthday = user.birthdate.get().getTimeInMillis();
            deviceBuilder.gender = user.gender.get();
            deviceBuilder.height = user.height.get();
            deviceBuilder.weight = user.weight.get();
            deviceBuilder.email = user.email.get().toString();
            deviceBuilder.avatarUrl = user.avatarUrl.get();
            deviceBuilder.docomoId = user.docomoId.get();
            // Premium state comes from the app configuration, not from the session object.
            deviceBuilder.premiumUser = AppEnvironment.getInstance().configuration.isUserPremiumUser();
            writeUserData(deviceBuilder.build());
        }
    }

    /**
     * Writes the data of the given {@link UserData} to the device account.
     * Empty fields are not written.
     *
     * @param user the user data copied into the account
     */
    public final void updateUserData(final UserData user) {
        if (user == null || !accountExists()) {
            Logger.tag("SSO DAH").warn("updateUserData FAILED as user is null or device account does not exist!");

        } else {
            // A null server id stays null here; writeUserData then turns it into the text "null",
            // which never equals a stored user_id, so the write is rejected.
            Long userId = user.getId() == null ? null : Long.valueOf(user.getId().longValue());
            DeviceAccount.Builder deviceBuilder = new DeviceAccount.Builder(userId, null);
            deviceBuilder.firstName = user.getFirstName();
            deviceBuilder.lastName = user.getLastName();
            deviceBuilder.birthday = user.getBirthday();
            deviceBuilder.gender = user.getGender();
            deviceBuilder.height = user.getHeight();
            deviceBuilder.weight = user.getWeight();
            deviceBuilder.email = user.getEmail();
            deviceBuilder.avatarUrl = user.getAvatarUrl();
            deviceBuilder.docomoId = user.getDocomoUserId();
            deviceBuilder.premiumUser = AppEnvironment.getInstance().configuration.isUserPremiumUser();

            StringBuilder logMsg = new StringBuilder();
            logMsg.append("updateUserData() > for ");
            logMsg.append(user.toString());
            Logger.tag("SSO DAH").info(logMsg.toString());
            writeUserData(deviceBuilder.build());
        }
    }

    /**
     * Shared by both update paths: it finds the account, refuses to write when the stored user_id
     * differs from the data's id, then overwrites only the fields that carry a value so existing
     * entries survive partial data.
     */
    private void writeUserData(final DeviceAccount deviceAccount) {
        if (deviceAccount == null) {
            Logger.tag("SSO DAH").info("updateUserDevice() > FAILED as user is null or device account does not exist!");
            return;
        }

        if (account == null) {
            account = findActiveAccount();
        }

        if (account == null) {
            Logger.tag("SSO DAH").info("updateUserDevice() > FAILED as user is null or device account does not exist!");
            return;
        }

        // Example: data for user 42 while the account stores "17" gives "42" against "17", so
        // nothing is written and both ids are logged.
        if (!isCurrentUserId(String.valueOf(deviceAccount.userId))) {
            StringBuilder logMsg = new StringBuilder();
            logMsg.append("update DeviceAccount FAILED as stored User is not the same! ");
            logMsg.append(deviceAccount.userId);
            logMsg.append(" != ");
            logMsg.append(getAccountData("user_id"));
            Logger.tag("SSO DAH").error(logMsg.toString());
            return;
        }

        if (!TextUtils.isEmpty(deviceAccount.firstName)) {
            accountManager.setUserData(account, "first_name", deviceAccount.firstName);
        }
        if (!TextUtils.isEmpty(deviceAccount.lastName)) {
            accountManager.setUserData(account, "last_name", deviceAccount.lastName);
        }
        // Boxed numbers are skipped only when null; a zero height or weight is still written.
        if (deviceAccount.birthday != null) {
            accountManager.setUserData(account, "birthday", String.valueOf(deviceAccount.birthday));
        }
        if (!TextUtils.isEmpty(deviceAccount.gender)) {
            accountManager.setUserData(account, "gender", String.valueOf(deviceAccount.gender));
        }
        if (deviceAccount.height != null) {
            accountManager.setUserData(account, "height", String.valueOf(deviceAccount.height));
        }
        if (deviceAccount.weight != null) {
            accountManager.setUserData(account, "weight", String.valueOf(deviceAccount.weight));
        }
        if (!TextUtils.isEmpty(deviceAccount.email)) {
            accountManager.setUserData(account, "email", deviceAccount.email);
        }
        if (!TextUtils.isEmpty(deviceAccount.avatarUrl)) {
            accountManager.setUserData(account, "avatar_url", deviceAccount.avatarUrl);
        }
        // Unlike the text fields above, this one is checked only for null, so an empty string is
        // written.
        if (deviceAccount.docomoId != null) {
            accountManager.setUserData(account, "docomo_id", deviceAccount.docomoId);
        }
        if (!TextUtils.isEmpty(deviceAccount.docomoRefreshToken)) {
            accountManager.setUserData(account, "docomo_refresh_token", deviceAccount.docomoRefreshToken);
        }
        if (deviceAccount.premiumUser != null) {
            accountManager.setUserData(account, "is_premium_user", String.valueOf(deviceAccount.premiumUser));
        }

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("DeviceAccount used to updated AccountManager data: ");
        logMsg.append(deviceAccount.toString());
        Logger.tag("SSO DAH").info(logMsg.toString());
    }

    /**
     * Writes one raw value under any key without the user-id check used by writeUserData; the
     * caller must pass a key and format the readers expect.
     */
    public final void updateField(String fieldName, String value) {
        if (account == null) {
            account = findActiveAccount();
        }

        if (account == null) {
            String logMsg = "update() for key " + fieldName + " called but account is null!";
            Logger.tag("SSO DAH").warn(logMsg);
        } else {
            accountManager.setUserData(account, fieldName, value);

            String logMsg = "update() > " + fieldName + " is updated to '" + value + "'";
            Logger.tag("SSO DAH").info(logMsg);
        }
    }
    //endregion

    //region Account Handling: Login / Logout / Create / Remove
    public final void addAccount(final String authToken) {
        // Without a token there is nothing to store, so the method leaves both the account and the
        // session token untouched.
        if (authToken == null || authToken.isEmpty()) {
            return;
        }

        UserSession user = UserSession.getInstance();
        DeviceAccount.Builder deviceAccountBuilder = new DeviceAccount.Builder(user.userId.get(), authToken);
        int loginType = user.loginType.get();
        // Session login codes map to providers here; loginUsingActiveDeviceAccount maps the stored
        // provider name back through toProviderCode.
        switch (loginType) {
            case 1:
                deviceAccountBuilder.loginType = DeviceAccount.LoginProvider.email;
                break;
            case 2:
                deviceAccountBuilder.loginType = DeviceAccount.LoginProvider.facebook;
                break;
            case 3:
                deviceAccountBuilder.loginType = DeviceAccount.LoginProvider.googleplus;
                break;
            case 5:
                deviceAccountBuilder.loginType = DeviceAccount.LoginProvider.docomo;
                break;
            default:
                Logger.tag("SSO DeviceAccount").error("Login type not supported for id: " + loginType);
        }
        deviceAccountBuilder.firstName = user.firstName.get();
        deviceAccountBuilder.lastName = user.lastName.get();
        // Same profile copy as updateUser, plus the token and login provider needed to create the
        // account.
        deviceAccountBuilder.birthday = user.birthdate.get().getTimeInMillis();
        deviceAccountBuilder.gender = user.gender.get();
        deviceAccountBuilder.height = user.height.get();
        deviceAccountBuilder.weight = user.weight.get();
        deviceAccountBuilder.email = user.email.get().toString();
        deviceAccountBuilder.avatarUrl = user.avatarUrl.get();
        deviceAccountBuilder.docomoId = user.docomoId.get();
        deviceAccountBuilder.premiumUser = AppEnvironment.getInstance().configuration.isUserPremiumUser();
        DeviceAccount deviceAccount = deviceAccountBuilder.build();

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("Trying to ADD device account: ");
        logMsg.append(deviceAccount.toString());
        Logger.tag("SSO DAH").info(logMsg.toString());

        // replace any existing account
        if (accountExists()) {
            removeAccount();
        }

        // The account is added only when the user id is not the -1 sentinel and both the
        // environment name and the login type name are non-empty. When loginType stayed unset
        // because the switch hit its default branch, the add is skipped.
        if (deviceAccount.userId != -1 &&
                !TextUtils.isEmpty(DeviceAccount.Environment.resolveEnvironment().name())
                && deviceAccount.loginType != null
                && !TextUtils.isEmpty(deviceAccount.loginType.name())) {
            // Entries go in at creation time through addAccountExplicitly, so the new account
            // carries its environment tag that later scans match on.
            Bundle userData = new Bundle();
            userData.putString("environment", DeviceAccount.Environment.resolveEnvironment().name());
            userData.putString("user_id", String.valueOf(deviceAccount.userId));
            userData.putString("first_name", deviceAccount.firstName);
            userData.putString("last_name", deviceAccount.lastName);
            // A missing number stays missing (String.valueOf would store the text "null").
            userData.putString("birthday", deviceAccount.birthday == null ? null : String.valueOf(deviceAccount.birthday));
            userData.putString("gender", deviceAccount.gender);
            userData.putString("height", deviceAccount.height == null ? null : String.valueOf(deviceAccount.height));
            userData.putString("weight", deviceAccount.weight == null ? null : String.valueOf(deviceAccount.weight));
            userData.putString("login_type", deviceAccount.loginType.name());
            userData.putString("email", deviceAccount.email);
            userData.putString("avatar_url", deviceAccount.avatarUrl);
            userData.putString("docomo_id", deviceAccount.docomoId);
            userData.putString("docomo_refresh_token", deviceAccount.docomoRefreshToken);
            // Reads the configuration directly rather than the builder's premiumUser, although
            // both come from the same call.
            userData.putString("is_premium_user", String.valueOf(AppEnvironment.getInstance().configuration.isUserPremiumUser()));

            // The account name comes from the built DeviceAccount; the type is the app's
            // authenticator type that every lookup filters on.
            Account newAccount = new Account(deviceAccount.accountName, context.getString(R.string.dradatro_authenticator_account_type));
            // No password is stored; access relies only on the token set next under the token type
            // that getAuthToken peeks.
            boolean isAccountAdded = accountManager.addAccountExplicitly(newAccount, null, userData);
            // The token is set and the account cached even when addAccountExplicitly reports
            // false; that result is only logged.
            accountManager.setAuthToken(newAccount, "dradatro", deviceAccount.accessToken);
            account = newAccount;
            logMsg = new StringBuilder();
            logMsg.append("addAccount() > isAccountAdded: ");
            logMsg.append(isAccountAdded);
            Logger.tag("SSO DAH").info(logMsg.toString());

        } else {
            logMsg = new StringBuilder();
            logMsg.append("Adding device account ");
            logMsg.append(deviceAccount.accountName).append(" ");
            logMsg.append("with userId: " + deviceAccount.userId).append(" ");
            logMsg.append("environment: " + DeviceAccount.Environment.resolveEnvironment().name()).append(" ");
            logMsg.append("loginType: " + (deviceAccount.loginType == null ? null : deviceAccount.loginType.name())).append(" ");
            logMsg.append("IS NOT possible!!");

            Logger.tag("SSO DAH").error(logMsg.toString());
        }

        // update session variable
        ServerApi.setSessionToken(authToken);
    }

    public final void loginUsingActiveDeviceAccount(boolean userLoggedIn) {
        // accountExists fills the cached account, which is why account.name and the reads below
        // can use it directly.
        if (accountExists()) {
            String logMsg = "loginUsingActiveDeviceAccount() > accountExists and user will be logged in with " + account.name;
            Logger.tag("SSO DAH").info(logMsg);

            UserSession user = UserSession.getInstance();
            // Expects user_id as a decimal string, which is how addAccount writes it; Long.valueOf
            // throws on a missing or non-numeric value.
            user.userId.set(Long.valueOf(accountManager.getUserData(account, "user_id")));
            user.firstName.set(accountManager.getUserData(account, "first_name"));
            user.lastName.set(accountManager.getUserData(account, "last_name"));
            // birthday, height and weight may be missing: those keep the profile's values
            String birthday = accountManager.getUserData(account, "birthday");
            if (birthday != null) {
                user.setBirthdayFromMillis(Long.valueOf(birthday));
            }
            user.gender.set(accountManager.getUserData(account, "gender"));
            String height = accountManager.getUserData(account, "height");
            if (height != null) {
                user.height.set(Float.valueOf(height));
            }
            String weight = accountManager.getUserData(account, "weight");
            if (weight != null) {
                user.weight.set(Float.valueOf(weight));
            }
            user.avatarUrl.set(accountManager.getUserData(account, "avatar_url"));
            String loginType = accountManager.getUserData(account, "login_type");
            int sessionValue = DeviceAccount.LoginProvider.toProviderCode(loginType);
            user.loginType.set(sessionValue);
            // Code 5 is the same provider code addAccount maps in its switch; only that provider
            // sets the connected flag.
            if (sessionValue == 5) {
                user.docomoConnected.set(true);
            }
            user.email.set(accountManager.getUserData(account, "email"));
            // Marks terms as accepted for a login restored from the device account.
            user.agbAccepted.set(true);

            // getAuthToken may itself log the user out when the stored token is empty while a
            // login is connected.
            ServerApi.setSessionToken(getAuthToken());

            AppEnvironment.getInstance().configuration.updateUi(context);

            loggedIn = userLoggedIn;

        } else {
            Logger.tag("SSO DAH").error("loginUsingActiveDeviceAccount() > account DOES NOT exist!");
        }
    }

    public final void removeAccount() {
        if (accountExists()) {
            String logMsg = "removeAccount() > for: " + account.name;
            Logger.tag("SSO DAH").info(logMsg);

            // API 22 added the synchronous removeAccountExplicitly; older devices use the
            // asynchronous removeAccount with no callback, so removal may still be pending when
            // this method returns.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccount(account, null, null);
                Logger.tag("SSO DAH").info("removing account by calling removeAccount() as OS < API 22");
            } else {
                accountManager.removeAccountExplicitly(account);
                Logger.tag("SSO DAH").info("removing account by calling removeAccountExplicitly() as API 22+");
            }
        } else {
            Logger.tag("SSO DAH").warn("removeAccount() > account is NULL!");
        }

        // Cleared in every case so a stale account is never reused after removal.
        account = null;
    }
    //endregion

    //region Getter & Setter
    public final String getFirstName() {
        // Each getter follows the same pattern: look up the account if none is cached, then return
        // null when there is still none.
        if (account == null) {
            account = findActiveAccount();
        }

        return account == null ? null : accountManager.getUserData(account, "first_name");
    }

    public final String getLastName() {
        if (account == null) {
            account = findActiveAccount();
        }

        return account == null ? null : accountManager.getUserData(account, "last_name");
    }

    public final String getUserId() {
        if (account == null) {
            account = findActiveAccount();
        }

        return account == null ? null : accountManager.getUserData(account, "user_id");
    }

    public final DeviceAccount.LoginProvider getLoginType() {
        if (account == null) {
            account = findActiveAccount();
        }

        final String loginType = account == null ? null : accountManager.getUserData(account, "login_type");
        // Returns null when the stored login type is missing or does not match a known provider
        // name.
        if (loginType == null) {
            return null;
        }
        try {
            return DeviceAccount.LoginProvider.valueOf(loginType);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public final String getAvatarUrl() {
        if (account == null) {
            account = findActiveAccount();
        }

        return account == null ? null : accountManager.getUserData(account, "avatar_url");
    }

    public final String getEmail() {
        if (account == null) {
            account = findActiveAccount();
        }

        return account == null ? null : accountManager.getUserData(account, "email");
    }

    public final boolean isPremiumUser() {
        if (account == null) {
            account = findActiveAccount();
        }

        final String isPremiumUser = account == null ? null : accountManager.getUserData(account, "is_premium_user");
        // Boolean.valueOf yields true only for the text "true" ignoring case, so a missing entry
        // or any other value gives false.
        return Boolean.valueOf(isPremiumUser);
    }
    //endregion

    //region checks and comparison

    /**
     * Checks whether the user has been logged out within the last 15 seconds.
     * On API 22 and above this always returns false.
     *
     * @return true if the last logout has been less than 15 seconds ago, otherwise false
     */
    public final boolean hasRecentlyLoggedOut() {
        // Newer devices take the synchronous removal path in removeAccount, so the timestamp is
        // only consulted on older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return false;
        }

        // Example: a logout at 100000 ms checked at 110000 ms gives 115000 > 110000, so true; at
        // 116000 ms it is false.
        boolean hasLoggedOutRecently = lastLogoutTime + 15000L > System.currentTimeMillis();
        String msg = "hasRecentlyLoggedOut: " + hasLoggedOutRecently;
        Logger.tag("SSO DAH").info(msg);
        return hasLoggedOutRecently;
    }

    /**
     * Checks whether the given user id is the user id stored in the device {@link Account}.
     *
     * @param userId id of the user to check
     * @return true if the userId is the currently managed user id
     */
    public final boolean isCurrentUserId(final String userId) {
        // Empty values and the -1 id that addAccount refuses to store never count as a match.
        if (userId == null || userId.isEmpty() || "-1".equals(userId)) {
            return false;
        }

        if (!accountExists()) {
            return false;
        }

        if (account == null) {
            account = findActiveAccount();
        }

        // Exact string comparison, so "042" does not match a stored "42".
        return userId.equals(account == null ? null : accountManager.getUserData(account, "user_id"));
    }

    /**
     * Checks whether a DeviceAccount for the currently active environment exists on the device.
     *
     * @return true if account exists, false if not
     */
    public final boolean accountExists() {
        // Unlike findActiveAccount, this scan caches the first matching account as a side effect;
        // when none matches, the cached account is left as it was.
        Account[] dradatroAccounts = accountManager.getAccountsByType(context.getString(R.string.dradatro_authenticator_account_type));

        for (Account dradatroAccount : dradatroAccounts) {
            String environment = accountManager.getUserData(dradatroAccount, "environment");
            // Comparing in this order keeps accounts without an environment entry (null) from
            // matching and from throwing.
            if (DeviceAccount.Environment.resolveEnvironment().name().equals(environment)) {
                account = dradatroAccount;
                return true;
            }
        }

        return false;
    }
    //endregion

    //region helper
    private String getAccountData(final String key) {
        if (account == null) {
            account = findActiveAccount();
        }

        return account == null ? null : accountManager.getUserData(account, key);
    }

    @Nullable
    private Account findActiveAccount() {
        Account[] dradatroAccounts = accountManager.getAccountsByType(context.getString(R.string.dradatro_authenticator_account_type));

        for (Account dradatroAccount : dradatroAccounts) {
            String environment = accountManager.getUserData(dradatroAccount, "environment");
            if (DeviceAccount.Environment.resolveEnvironment().name().equals(environment)) {
                return dradatroAccount;
            }
        }

        return null;
    }
    //endregion
}

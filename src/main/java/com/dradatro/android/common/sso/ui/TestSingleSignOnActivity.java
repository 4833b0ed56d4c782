/*
 * Wires four buttons of a developer screen to one shared text view and the device's
 * AccountManager. One button prints the results of the SsoStateChecks calls, and another prints
 * every account of the app's account type with the user data stored on it. The other two start
 * SsoMultiUserActivity and NotYouActivity without waiting for a result. Both outputs replace the
 * view's text, so whichever was written last stays on screen.
 */
package com.dradatro.android.common.sso.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

import com.dradatro.android.heartrate.R;
import java.util.Date;

import app.core.SsoStateChecks;

/**
 * Developer screen for single sign-on: runs the SSO state checks, shows the device accounts of the
 * app's account type and opens the multi-user and "not you" screens.
 */
public class TestSingleSignOnActivity extends DradatroBaseFragmentActivity {

    /**
     * A non-static inner class instance, so runTest reaches this activity and its text view.
     */
    SingleSignOnTest singleSignOnTest;
    /**
     * AccountManager.get gives the manager for this context; it is kept so each click reuses it.
     */
    AccountManager accountManager;
    TextView accountInfoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_single_sign_on);
        // The fields are filled before any listener is set, so no click can see them null.
        singleSignOnTest = new SingleSignOnTest();
        accountManager = AccountManager.get(this);
        accountInfoText = (TextView) findViewById(R.id.activity_test_single_sign_on_account_info);

        // The run button goes through the inner SingleSignOnTest rather than calling the checks
        // directly.
        findViewById(R.id.activity_test_single_sign_on_run_test).setOnClickListener(new View.OnClickListener() {
            /**
             * Runs the sign-on test held by the test activity.
             */
            @Override
            public final void onClick(View view) {
                TestSingleSignOnActivity.this.singleSignOnTest.runTest();
            }
        });
        findViewById(R.id.activity_test_single_sign_on_multi_user).setOnClickListener(new View.OnClickListener() {
            /**
             * Opens the multi-user sign-on screen from the test activity.
             */
            @Override
            public final void onClick(View view) {
                // Started with startActivity, so the RESULT_OK that SsoMultiUserActivity sets on
                // dismiss is not delivered back here.
                TestSingleSignOnActivity.this.startActivity(new Intent(TestSingleSignOnActivity.this, SsoMultiUserActivity.class));
            }
        });
        findViewById(R.id.activity_test_single_sign_on_show_accounts).setOnClickListener(new View.OnClickListener() {
            /**
             * Dumps the user data of every account of this app's authenticator type into the test
             * activity's text view.
             */
            @Override
            public final void onClick(View view) {
                // The account type comes from a string resource, so each app build lists its own
                // accounts; getAccountsByType returns an empty array, not null, when there are
                // none.
                Account[] accounts = TestSingleSignOnActivity.this.accountManager.getAccountsByType(TestSingleSignOnActivity.this.getString(R.string.dradatro_authenticator_account_type));
                StringBuilder builder = new StringBuilder();
                // With no accounts the text becomes just No accounts, replacing any earlier
                // output.
                if (accounts.length == 0) {
                    builder.append("No accounts");
                } else {
                    // Accounts are listed in the order the array gives them, each block closed by
                    // the end-of-account marker.
                    int len = accounts.length;
                    for (int i = 0; i < len; i++) {
                        Account account = accounts[i];
                        // Each value is read separately by key; a missing key yields null, which is
                        // shown as the text "null".
                        String environment = TestSingleSignOnActivity.this.accountManager.getUserData(account, "environment");
                        // Values are read in one order and printed in another: login type is read
                        // third but printed after the premium flag.
                        String userId = TestSingleSignOnActivity.this.accountManager.getUserData(account, "user_id");
                        String loginType = TestSingleSignOnActivity.this.accountManager.getUserData(account, "login_type");
                        String firstName = TestSingleSignOnActivity.this.accountManager.getUserData(account, "first_name");
                        String lastName = TestSingleSignOnActivity.this.accountManager.getUserData(account, "last_name");
                        String birthday = TestSingleSignOnActivity.this.accountManager.getUserData(account, "birthday");
                        String gender = TestSingleSignOnActivity.this.accountManager.getUserData(account, "gender");
                        String height = TestSingleSignOnActivity.this.accountManager.getUserData(account, "height");
                        String weight = TestSingleSignOnActivity.this.accountManager.getUserData(account, "weight");
                        String email = TestSingleSignOnActivity.this.accountManager.getUserData(account, "email");
                        String avatarUrl = TestSingleSignOnActivity.this.accountManager.getUserData(account, "avatar_url");
                        String isPremiumUser = TestSingleSignOnActivity.this.accountManager.getUserData(account, "is_premium_user");
                        String docomoId = TestSingleSignOnActivity.this.accountManager.getUserData(account, "docomo_id");
                        String docomoRefreshToken = TestSingleSignOnActivity.this.accountManager.getUserData(account, "docomo_refresh_token");
                        // Each entry is a label line, the value and a blank line; an account named
                        // x adds Account name, a newline, x and two newlines.
                        builder.append("Account name:\n").append(account.name).append("\n\n");
                        builder.append("Account type:\n").append(account.type).append("\n\n");
                        builder.append("Environment:\n").append(environment).append("\n\n");
                        builder.append("User ID:\n").append(userId).append("\n\n");
                        builder.append("First name:\n").append(firstName).append("\n\n");
                        builder.append("Last name:\n").append(lastName).append("\n\n");
                        // The birthday is stored as epoch milliseconds in text form; a non-numeric
                        // value throws NumberFormatException and aborts the whole dump.
                        if (!TextUtils.isEmpty(birthday)) {
                            // The isEmpty check covers null too; a stored 0 prints the epoch start
                            // through Date.toString, in the device's time zone.
                            builder.append("Birthday:\n").append(new Date(Long.valueOf(birthday).longValue())).append("\n\n");
                        } else {
                            builder.append("Birthday:\n").append("Not saved!").append("\n\n");
                        }
                        // Gender, height and weight are printed as the raw stored text, with no
                        // parsing or units added.
                        builder.append("Gender:\n").append(gender).append("\n\n");
                        builder.append("Height:\n").append(height).append("\n\n");
                        builder.append("Weight:\n").append(weight).append("\n\n");
                        builder.append("Email:\n").append(email).append("\n\n");
                        builder.append("Avatar url:\n").append(avatarUrl).append("\n\n");
                        builder.append("Is premium:\n").append(isPremiumUser).append("\n\n");
                        builder.append("Login type:\n").append(loginType).append("\n\n");
                        builder.append("docomo ID:\n").append(docomoId).append("\n\n");
                        builder.append("docomo refresh token:\n").append(docomoRefreshToken).append("\n\n");
                        // Two blank lines, the marker and three more newlines separate one account
                        // from the next.
                        builder.append("\n\n").append("-- end --- of --- account --").append("\n\n\n");
                    }
                }
                // There is one setText after the loop, so the view changes once per click, even
                // for many accounts.
                TestSingleSignOnActivity.this.accountInfoText.setText(builder.toString());
            }
        });
        findViewById(R.id.activity_test_single_sign_on_not_you).setOnClickListener(new View.OnClickListener() {
            /**
             * Opens the "not you" screen from the test activity.
             */
            @Override
            public final void onClick(View view) {
                // Opens NotYouActivity with no extras and no result expected.
                TestSingleSignOnActivity.this.startActivity(new Intent(TestSingleSignOnActivity.this, NotYouActivity.class));
            }
        });
    }

    /**
     * Shows the outcome of each SSO state check for this activity.
     */
    final class SingleSignOnTest {

        /**
         * Calls each of the four checks with this activity and joins the booleans into four lines,
         * such as Account mismatch: false.
         */
        void runTest() {
            TestSingleSignOnActivity activity = TestSingleSignOnActivity.this;
            // The text replaces any account listing shown before.
            accountInfoText.setText("Remind later login needed: " + SsoStateChecks.isRemindLaterLoginNeeded(activity)
                    + "\nOld device account: " + SsoStateChecks.isOldDeviceAccount(activity)
                    + "\nCredentials changed, login needed: " + SsoStateChecks.isCredentialsChangedLoginNeeded(activity)
                    + "\nAccount mismatch: " + SsoStateChecks.isAccountMismatch(activity));
        }
    }
}

package com.dradatro.android.common.sso.ui;

import android.accounts.Account;
import android.text.TextUtils;
import android.view.View;

import java.util.Date;

import app.core.AppResources;

/**
 * Dumps the user data of every account of this app's authenticator type into the test activity's
 * text view.
 */
final class TestSingleSignOnActivity$3
  implements View.OnClickListener
{
  final TestSingleSignOnActivity activity;

  TestSingleSignOnActivity$3(TestSingleSignOnActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    Account[] accounts = this.activity.accountManager.getAccountsByType(this.activity.getString(AppResources.StringResources.dradatro_authenticator_account_type));
    StringBuilder builder = new StringBuilder();
    if (accounts.length == 0)
    {
      builder.append("No accounts");
    }
    else
    {
       int len = accounts.length;
       for (int i = 0; i < len; i++)
      {
        Account account = accounts[i];
        // Each value is read separately by key; a missing key yields null, which is shown as the
        // text "null".
        String environment = this.activity.accountManager.getUserData(account, "environment");
        String userId = this.activity.accountManager.getUserData(account, "user_id");
        String loginType = this.activity.accountManager.getUserData(account, "login_type");
        String firstName = this.activity.accountManager.getUserData(account, "first_name");
        String lastName = this.activity.accountManager.getUserData(account, "last_name");
        String birthday = this.activity.accountManager.getUserData(account, "birthday");
        String gender = this.activity.accountManager.getUserData(account, "gender");
        String height = this.activity.accountManager.getUserData(account, "height");
        String weight = this.activity.accountManager.getUserData(account, "weight");
        String email = this.activity.accountManager.getUserData(account, "email");
        String avatarUrl = this.activity.accountManager.getUserData(account, "avatar_url");
        String isPremiumUser = this.activity.accountManager.getUserData(account, "is_premium_user");
        String docomoId = this.activity.accountManager.getUserData(account, "docomo_id");
        String docomoRefreshToken = this.activity.accountManager.getUserData(account, "docomo_refresh_token");
        builder.append("Account name:\n").append(account.name).append("\n\n");
        builder.append("Account type:\n").append(account.type).append("\n\n");
        builder.append("Environment:\n").append(environment).append("\n\n");
        builder.append("User ID:\n").append(userId).append("\n\n");
        builder.append("First name:\n").append(firstName).append("\n\n");
        builder.append("Last name:\n").append(lastName).append("\n\n");
        // The birthday is stored as epoch milliseconds in text form; a non-numeric value throws
        // NumberFormatException and aborts the whole dump.
        if (!TextUtils.isEmpty(birthday)) {
          builder.append("Birthday:\n").append(new Date(Long.valueOf(birthday).longValue())).append("\n\n");
        } else {
          builder.append("Birthday:\n").append("Not saved!").append("\n\n");
        }
        builder.append("Gender:\n").append(gender).append("\n\n");
        builder.append("Height:\n").append(height).append("\n\n");
        builder.append("Weight:\n").append(weight).append("\n\n");
        builder.append("Email:\n").append(email).append("\n\n");
        builder.append("Avatar url:\n").append(avatarUrl).append("\n\n");
        builder.append("Is premium:\n").append(isPremiumUser).append("\n\n");
        builder.append("Login type:\n").append(loginType).append("\n\n");
        builder.append("docomo ID:\n").append(docomoId).append("\n\n");
        builder.append("docomo refresh token:\n").append(docomoRefreshToken).append("\n\n");
        builder.append("\n\n").append("-- end --- of --- account --").append("\n\n\n");
      }
    }
    this.activity.accountInfoText.setText(builder.toString());
  }
}

package com.dradatro.android.common.sso.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the multi-user sign-on screen from the test activity.
 */
final class TestSingleSignOnActivity$2
  implements View.OnClickListener
{
  final TestSingleSignOnActivity activity;

  TestSingleSignOnActivity$2(TestSingleSignOnActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.startActivity(new Intent(this.activity, SsoMultiUserActivity.class));
  }
}

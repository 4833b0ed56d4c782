package com.dradatro.android.common.sso.ui;

import android.view.View;

/**
 * Runs the sign-on test held by the test activity.
 */
final class TestSingleSignOnActivity$1
  implements View.OnClickListener
{
  final TestSingleSignOnActivity activity;

  TestSingleSignOnActivity$1(TestSingleSignOnActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.singleSignOnTest.runTest();
  }
}

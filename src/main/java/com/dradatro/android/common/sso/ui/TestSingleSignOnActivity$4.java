package com.dradatro.android.common.sso.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the "not you" screen from the test activity.
 */
final class TestSingleSignOnActivity$4
  implements View.OnClickListener
{
  final TestSingleSignOnActivity activity;

  TestSingleSignOnActivity$4(TestSingleSignOnActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.startActivity(new Intent(this.activity, NotYouActivity.class));
  }
}

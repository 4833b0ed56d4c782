package com.dradatro.android.common.sso.ui;

import android.content.DialogInterface;

/**
 * However the dialog is dismissed, the activity finishes with result -1, which is
 * Activity.RESULT_OK.
 */
final class SsoMultiUserActivity$3
  implements DialogInterface.OnDismissListener
{
  final SsoMultiUserActivity activity;

  SsoMultiUserActivity$3(SsoMultiUserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    this.activity.setResult(-1);
    this.activity.finish();
  }
}

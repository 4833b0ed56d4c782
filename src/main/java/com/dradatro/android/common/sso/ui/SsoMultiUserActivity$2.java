package com.dradatro.android.common.sso.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button handler that opens the help article in whatever app handles web links.
 */
final class SsoMultiUserActivity$2
  implements DialogInterface.OnClickListener
{
  final SsoMultiUserActivity activity;

  SsoMultiUserActivity$2(SsoMultiUserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://help.example/hc/articles/200363241"));
    this.activity.startActivity(intent);
  }
}

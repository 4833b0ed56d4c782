/*
 * Abstract callback the permission helper drives: it supplies a context, asks the OS for
 * permissions, reports active and pending state, and receives the grant or denial.
 */
package app.core;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class PermissionRequest {

  public int requestCode;

  public PermissionRequest(int requestCode) {
    this.requestCode = requestCode;
  }

  abstract Context getContext();
  abstract void requestPermissions(@NonNull String[] permissions);
  abstract boolean isActive();
  abstract boolean isPermissionPending(String permission);
  abstract void onPermissionGranted();
  abstract void onPermissionDenied();

}

/*
 * Holds the permission names for one request code, with optional dialog title, message and
 * snackbar string resources.
 */
package app.core;

public final class PermissionInfo {

  int titleId;
  int messageId;
  /**
   * -1 means no snackbar; a snackbar is shown only when this is above zero.
   */
  int snackbarTextId = -1;
  String[] permissions;

  public PermissionInfo(int titleId, int messageId, String... permissions) {
    this(permissions);
    this.titleId = titleId;
    this.messageId = messageId;
  }

  public PermissionInfo(String... permissions) {
    this.permissions = permissions;
  }

  public PermissionInfo(int titleId, int messageId, int snackbarTextId, String... permissions) {
    this(titleId, messageId, permissions);
    this.snackbarTextId = snackbarTextId;
  }

}

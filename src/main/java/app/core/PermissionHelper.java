package app.core;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.HashMap;

/**
 * ## Usage ##
 * 1.) create one or more {@link PermissionRequest} requests
 * 2.) forward {@link #requestPermission(PermissionRequest, int, boolean)} to this class
 * 3.) forward OS result of {@link android.app.Activity#onRequestPermissionsResult} to {@link #onRequestPermissionsResult(int)}
 * 4.) permissions are granted or denied after dialog was presented
 * <p>
 * ## Logic ##
 * Opens an explanation dialog once per request code if the permissions are not granted and an explanation is required ({@link #permissionInfos}).
 * If user clicks "ok" the {@link PermissionRequest} is enqueued and permissions are requested ({@link #pendingRequest}).
 * A request started from that dialog does not show the explanation again when it is denied.
 * <p>
 */
public final class PermissionHelper {

  /**
   * Below Android M, the placeholder "PERMISSION_NONE" is used, and hasAllPermissions always
   * treats it as granted.
   */
  public static final String CAMERA_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
      Manifest.permission.CAMERA : "PERMISSION_NONE";

  public static final int PERMISSIONS_GPS = 1;
  public static final int PERMISSIONS_STORAGE_GEOTAG_PHOTOS = 2;
  public static final int PERMISSIONS_RECORD_AUDIO = 3;
  public static final int PERMISSIONS_GET_ACCOUNTS_GOOGLE_LOGIN = 4;
  public static final int PERMISSIONS_GET_ACCOUNTS_GOOGLE_FIT = 5;
  public static final int PERMISSIONS_WRITE_CALENDAR = 6;
  public static final int PERMISSIONS_ARE_WE_SLEEPING_GPS = 7;
  public static final int PERMISSIONS_DOZE_WHITELIST = 8;
  public static final int PERMISSIONS_GPS_FOR_LIBRA = 9;
  public static final int PERMISSIONS_HEARTRATE = 10;
  public static final int PERMISSIONS_STORAGE_GEOTAG_PHOTOS_DUMMY = 11;
  public static final int PERMISSIONS_STORAGE = 12;
  public static final int PERMISSION_CAMERA = 13;

  /**
   * Contains a info object for every request code
   */
  public final HashMap<Integer, PermissionInfo> permissionInfos = new HashMap<>(20);
  /**
   * Holds the request whose permission result is still awaited
   */
  public final PendingRequest pendingRequest = new PendingRequest();
  private static PermissionHelper instance;

  public PermissionHelper() {

    // Every request code passed to requestPermission must be registered here. An unregistered code
    // yields null, and hasAllPermissions then throws.
    permissionInfos.put(PERMISSIONS_GPS,
        new PermissionInfo(R.string.dialog_permission_gps_title,
                        R.string.dialog_permission_gps_message,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
    permissionInfos.put(PERMISSIONS_STORAGE_GEOTAG_PHOTOS,
        new PermissionInfo(R.string.dialog_permission_storage_title_photos,
                        R.string.dialog_permission_storage_message_photos,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE));
    permissionInfos.put(PERMISSIONS_STORAGE,
        new PermissionInfo(R.string.dialog_permission_storage_title,
                                R.string.dialog_permission_storage_message,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE));
    permissionInfos.put(PERMISSIONS_RECORD_AUDIO,
        new PermissionInfo(R.string.dialog_permission_mic_title,
                        R.string.dialog_permission_mic_message,
                        Manifest.permission.RECORD_AUDIO));
    permissionInfos.put(PERMISSIONS_GET_ACCOUNTS_GOOGLE_LOGIN,
        new PermissionInfo(R.string.dialog_permission_get_accounts_google_login_title,
                        R.string.dialog_permission_get_accounts_google_login_message,
                        Manifest.permission.GET_ACCOUNTS));
    permissionInfos.put(PERMISSIONS_GET_ACCOUNTS_GOOGLE_FIT,
        new PermissionInfo(R.string.dialog_permission_get_accounts_google_fit_title,
                        R.string.dialog_permission_get_accounts_google_fit_message,
                        Manifest.permission.GET_ACCOUNTS));
    permissionInfos.put(PERMISSIONS_WRITE_CALENDAR,
        new PermissionInfo(R.string.dialog_permission_get_calendar_title,
                        R.string.dialog_permission_get_calendar_message,
                        Manifest.permission.WRITE_CALENDAR));
    permissionInfos.put(PERMISSIONS_ARE_WE_SLEEPING_GPS,
        new PermissionInfo(R.string.dialog_permission_gps_title,
                        R.string.dialog_permission_gps_sleep_message,
                                R.string.dialog_permission_gps_sleep_snackbar,
                        Manifest.permission.ACCESS_COARSE_LOCATION));
    permissionInfos.put(PERMISSIONS_DOZE_WHITELIST,
        new PermissionInfo(R.string.dialog_permission_get_doze_mode_title,
                        R.string.dialog_permission_doze_mode_message,
                        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
    permissionInfos.put(PERMISSIONS_GPS_FOR_LIBRA,
        new PermissionInfo(R.string.dialog_permission_gps_title,
                        R.string.dialog_permission_gps_libra_message,
                        Manifest.permission.ACCESS_COARSE_LOCATION));
    permissionInfos.put(PERMISSIONS_HEARTRATE,
        new PermissionInfo(R.string.dialog_permission_camera_heartrate_title,
                        R.string.dialog_permission_camera_heartrate_message,
                        Manifest.permission.CAMERA));
    permissionInfos.put(PERMISSIONS_STORAGE_GEOTAG_PHOTOS_DUMMY,
            new PermissionInfo(R.string.dialog_permission_media_title,
                            R.string.dialog_permission_media_message,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE));
    // Camera permission without any extra strings and dialogs
    permissionInfos.put(PERMISSION_CAMERA, new PermissionInfo(Manifest.permission.CAMERA));
  }

  public static synchronized PermissionHelper getInstance() {
    if (instance == null) {
      instance = new PermissionHelper();
    }
    return instance;
  }

  /**
   * @param request         Request that contains the calling activity and callback when finished
   * @param requestCode     key of the {@link PermissionInfo} in {@link #permissionInfos}
   * @param explainRequired True if it could be useful to explain why this permission is required.
   *                        If permission is already explained once, this flag will have no effect.
   */
  public final void requestPermission(final PermissionRequest request, final int requestCode, final boolean explainRequired) {

    final PermissionInfo permissionInfo = permissionInfos.get(requestCode);
    final Context context = request.getContext();
    // When everything is already granted, onPermissionGranted is called directly and no pending
    // request is created.
    if (hasAllPermissions(context, permissionInfo)) {
      request.onPermissionGranted();
    } else {
      SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      boolean permissionRequestExplained = sharedPreferences.getBoolean("permissions_explained." + requestCode, false);
      if (explainRequired && !permissionRequestExplained) {
        // The explanation is marked as shown before the dialog appears, so it appears only once
        // per request code even if the user leaves the dialog without confirming.
        sharedPreferences.edit().putBoolean("permissions_explained." + requestCode, true).apply();
        AlertDialog alertDialog = buildRationaleDialog(request, permissionInfo);
        alertDialog.show();
      } else {
        // Permission get directly requested
        enqueueRequest(request, permissionInfo, false);
      }
    }
  }

  /**
   * Only one request can be pending at a time. Later requests are dropped, not queued, until a
   * result is handled.
   */
  private synchronized void enqueueRequest(PermissionRequest request, PermissionInfo permissionInfo, boolean fromDialog) {
    if (pendingRequest.request == null) {
      pendingRequest.fromDialog = fromDialog;
      pendingRequest.request = request;
        request.requestPermissions(permissionInfo.permissions);
    } else {
      Logger.withTag("PermissionHelper").warning("requestPermission, ignored because of existing pending request");
    }
  }

  /**
   * Forward this request result from OS to handle pending permission request
   * <br><br>shortcut: handlePermissionResult(resultCode, <code>null</code>, false);
   *
   * @param resultCode the request code that belongs to a permission request
   */
  public final synchronized void onRequestPermissionsResult(int resultCode) {
    handlePermissionResult(resultCode, null, false);
  }

  /**
   * Forward this request result from OS to handle pending permission request
   *
   * @param resultCode the request code that belongs to a permission request
   * @param pageView   A snackbar is only shown if all conditions are true:<br>
   *                   Permission is declined<br>
   *                   No explanation dialog was shown if the permission was requested<br>
   *                   No permission overview is shown<br>
   *                   Shows a snackbar for notifying user that permission was denied
   * @param hasOverview True suppresses the snackbar and the settings dialog
   */
  public final synchronized void handlePermissionResult(int resultCode, View pageView, boolean hasOverview) {
    // results of other request codes are ignored
    if ((resultCode & 0xFF) != 130) {
      return;
    }

    if (pendingRequest.request == null) {
      return;
    }

    final PermissionRequest request = pendingRequest.request;
    // The pending slot is cleared before the isActive check, so a request that is no longer active
    // still frees the slot for the next request.
    pendingRequest.request = null;
    if (!request.isActive()) {
      return;
    }

    PermissionInfo permissionInfo = permissionInfos.get(request.requestCode);

    final boolean permissionGranted = hasAllPermissions(request.getContext(), permissionInfo);

    boolean showRationale = false;
    // The rationale is offered only when an explanation exists and at least one permission is
    // still pending for the request.
    if (permissionInfo.titleId != 0) {
      for (final String p : permissionInfo.permissions) {
        if (request.isPermissionPending(p)) {
          showRationale = true;
          break;
        }
      }
    }

    if (permissionGranted) {
      request.onPermissionGranted();
    } else {
      request.onPermissionDenied();
      // A request that started from the explanation dialog gets no further UI on denial, so the
      // user is not asked twice in a row.
      if (!pendingRequest.fromDialog) {
        if (showRationale) {
          AlertDialog alertDialog = buildRationaleDialog(request, permissionInfo);
          alertDialog.show();
        } else if (pageView != null && !hasOverview && permissionInfo.snackbarTextId > 0) {
          final Context context = request.getContext();
          // Only reached when snackbarTextId is set. Only PERMISSIONS_ARE_WE_SLEEPING_GPS sets it.
          Snackbar snackbar = Snackbar.make(pageView,
              context.getString(permissionInfo.snackbarTextId), Snackbar.LENGTH_LONG);
          snackbar.setAction(context.getString(R.string.settings),
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(createAppSettingsIntent(context));
                }
              });
          snackbar.show();
        } else if (!hasOverview && permissionInfo.titleId != 0 && permissionInfo.messageId != 0) {
          final Context context = request.getContext();
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle(context.getString(permissionInfo.titleId));
          builder.setMessage(context.getString(permissionInfo.messageId));
          builder.setPositiveButton(R.string.dialog_permission_show_permission_overview,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  context.startActivity(createAppSettingsIntent(context));
                }
              });

          AlertDialog alertDialog = builder.create();
          alertDialog.setCanceledOnTouchOutside(false);
          alertDialog.show();
        }
      }
    }
  }

  private AlertDialog buildRationaleDialog(final PermissionRequest request, final PermissionInfo permissionInfo) {
    final Context context = request.getContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(permissionInfo.titleId));
    builder.setMessage(context.getString(permissionInfo.messageId));
    builder.setPositiveButton(R.string.ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            enqueueRequest(request, permissionInfo, true);
          }
        });

    AlertDialog alertDialog = builder.create();
    // Touching outside does not close the dialog, so the user must use the button.
    alertDialog.setCanceledOnTouchOutside(false);
    return alertDialog;
  }

  /**
   * Returns true only when every listed permission is granted or is the "PERMISSION_NONE"
   * placeholder. An empty permission list counts as granted.
   */
  public static boolean hasAllPermissions(Context context, PermissionInfo permissionInfo) {
    for (String permission : permissionInfo.permissions) {
      if (!permission.equals("PERMISSION_NONE") && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Check, if permission is requested in the manifest.xml
   *
   * @param permission e.g. {@link Manifest.permission#RECORD_AUDIO}
   */
  public static boolean isPermissionRequested(FragmentActivity activity, String permission) {
    String packageName = activity.getPackageName();
    try {
      PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
      String[] requestedPermissions = packageInfo.requestedPermissions;
      if (requestedPermissions != null && requestedPermissions.length > 0) {
        for (String requestedPermission : requestedPermissions) {
          if (requestedPermission.equals(permission)) {
            return true;
          }
        }
      }
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    // Also returns false when the package cannot be found or the package requests no permissions.
    return false;
  }

  public static Intent createAppSettingsIntent(Context context) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:" + context.getPackageName()));
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The new-task flag lets the intent start from a context that is not an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * Holds the request whose permission result is still awaited
   */
  public static final class PendingRequest {
    public PermissionRequest request;
    /** True if the request was started from the explanation dialog */
    public boolean fromDialog;
  }
}

/*
 * Reports the answer to a permission request; only the granted case carries the request code.
 */
package app.core;

/**
 * Told the answer to a permission request: onPermissionGranted with the request's code, or
 * onPermissionDenied.
 */
public interface PermissionResultCallback {
    void onPermissionGranted(int requestCode);

    void onPermissionDenied();
}

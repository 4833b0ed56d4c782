/*
 * Drives runtime permission requests for one Activity held only through a weak reference, so a
 * pending request does not keep the activity alive. Requests go through ActivityCompat with
 * request code 130, and the rationale check is what the base class sees as a pending permission.
 * Grant or denial is forwarded only when the activity still exists and implements
 * PermissionResultCallback. isActive tells the base class whether the activity is still reachable.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

public final class PermissionRequester extends PermissionRequest {
    private WeakReference<Activity> activityRef;

    public PermissionRequester(Activity activity) {
        super(4);
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void requestPermissions(@NonNull String[] strArr) {
        // Android delivers the outcome to the activity's onRequestPermissionsResult under request
        // code 130, which the activity must match.
        ActivityCompat.requestPermissions(this.activityRef.get(), strArr, 130);
    }

    @Override
    public final boolean isPermissionPending(String str) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this.activityRef.get(), str);
    }

    @Override
    final boolean isActive() {
        return this.activityRef.get() != null;
    }

    @Override
    public final Context getContext() {
        return (Context) this.activityRef.get();
    }

    @Override
    public final void onPermissionGranted() {
        Activity activity = this.activityRef.get();
        // The result is delivered only when the activity is still alive and implements
        // PermissionResultCallback.
        if (activity instanceof PermissionResultCallback) {
            ((PermissionResultCallback) activity).onPermissionGranted(this.requestCode);
        }
    }

    @Override
    public final void onPermissionDenied() {
        Activity activity = this.activityRef.get();
        if (activity instanceof PermissionResultCallback) {
            ((PermissionResultCallback) activity).onPermissionDenied();
        }
    }
}

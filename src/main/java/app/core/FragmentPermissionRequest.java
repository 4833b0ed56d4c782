/*
 * Permission request bound to a support Fragment, held through a WeakReference so the request does
 * not keep the fragment alive. Each method reads the reference again when it runs: getContext,
 * isPermissionPending and requestPermissions use the fragment directly, while both result
 * callbacks accept a cleared reference. Results reach the fragment only if it implements
 * PermissionResultCallback.
 */
package app.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public final class FragmentPermissionRequest extends PermissionRequest
{
    private WeakReference<Fragment> fragment;
    
    public FragmentPermissionRequest(final Fragment fragment, final int requestCode) {
        super(requestCode);
        this.fragment = new WeakReference<Fragment>(fragment);
    }
    
    @Override
    public final Context getContext() {
        // Throws if the fragment was collected; isActive guards against that.
        return this.fragment.get().getActivity();
    }
    
    @Override
    public final boolean isPermissionPending(final String s) {
        // Returns Android's shouldShowRequestPermissionRationale answer for the named permission.
        return this.fragment.get().shouldShowRequestPermissionRationale(s);
    }
    
    @Override
    public final void onPermissionDenied() {
        final Fragment fragment = this.fragment.get();
        // Callbacks go only to fragments implementing PermissionResultCallback; a collected
        // fragment gets none.
        if (fragment instanceof PermissionResultCallback) {
            ((PermissionResultCallback)fragment).onPermissionDenied();
        }
    }
    
    @Override
    public final void onPermissionGranted() {
        final Fragment fragment = this.fragment.get();
        // The granted callback passes the request code given at construction, so a fragment that
        // makes several requests can tell them apart.
        if (fragment instanceof PermissionResultCallback) {
            ((PermissionResultCallback)fragment).onPermissionGranted(this.requestCode);
        }
    }
    
    // true while the fragment is still referenced and attached to an activity
    @Override
    final boolean isActive() {
        final Fragment fragment = this.fragment.get();
        return fragment != null && fragment.getActivity() != null;
    }
    
    @Override
    public final void requestPermissions(@NonNull final String[] array) {
        this.fragment.get().requestPermissions(array, 130);
    }
}

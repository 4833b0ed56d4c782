/*
 * Wraps an Activity so picker code can get its context and start an activity for a result; the
 * result arrives in that activity's onActivityResult with the request code given.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The screen a photo is captured for: where the picker starts from and its result comes back to.
 */
public final class FragmentWrapper {
    private final Activity activity;

    public FragmentWrapper(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}

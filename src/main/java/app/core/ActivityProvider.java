/*
 * Lets native modules fetch the current activity, which can be null.
 */
package app.core;

import android.app.Activity;

/**
 * Hands the native modules the activity the content is shown in (null while none is).
 */
public interface ActivityProvider {

    Activity getActivity();
}

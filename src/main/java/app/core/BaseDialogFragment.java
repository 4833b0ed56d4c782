package app.core;

import android.support.v4.app.DialogFragment;

/**
 * The base of the app's fragments that show as a page of a screen or as a dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}

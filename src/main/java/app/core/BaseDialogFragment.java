package app.core;

import android.support.v4.app.DialogFragment;

/**
 * The app's fragments that may also show as dialogs: the sharing sheet, the login and
 * registration steps.
 */
public class BaseDialogFragment extends DialogFragment {
}

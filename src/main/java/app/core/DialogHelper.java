/*
 * Static helpers that build CustomDialog instances through MessageDialog. They cover a one-button
 * message from strings or from resource ids, a yes/no dialog with a callback and dismiss listener,
 * and a login prompt that starts authorization through FacebookHelper. createDialog,
 * createDialogFromResources and createDialogWithListeners return null for a null activity and
 * leave showing to the caller; showFacebookLoginDialog also shows its dialog.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.interfaces.FacebookLoginListener;

public final class DialogHelper {

    public static final CustomDialog createDialog(Activity activity, String title, String message, String buttonText, MessageDialog.DialogCallback dialogCallback) {
        if (activity == null) {
            return null;
        }
        MessageDialog messageDialog = new MessageDialog(activity);
        // Compared with the yes/no variant, the second button text and the dismiss listener are
        // passed as null here.
        messageDialog.setup(title, message, buttonText, null, dialogCallback, null, null);
        // Returns the dialog without showing it.
        return messageDialog.dialog;
    }

    public static final CustomDialog createDialogFromResources(Activity activity, int titleId, int messageId, int buttonTextId) {
        if (activity == null) {
            return null;
        }
        String title = activity.getString(titleId);
        String message = activity.getString(messageId);
        String buttonText = activity.getString(buttonTextId);
        if (activity == null) {
            return null;
        }
        // The default button callback only dismisses the dialog.
        return createDialog(activity, title, message, buttonText, new MessageDialog.DialogCallback() {
            @Override
            public final void onClick(MessageDialog messageDialog) {
                messageDialog.dialog.dismiss();
            }
        });
    }

    public static final CustomDialog createDialogWithListeners(FragmentActivity fragmentActivity, int titleId, int messageId, MessageDialog.DialogCallback dialogCallback, MessageDialog.DialogDismissListener dialogDismissListener) {
        if (fragmentActivity == null) {
            return null;
        }
        String title = fragmentActivity.getString(titleId);
        String message = fragmentActivity.getString(messageId);
        // The two button labels come from the yes and no string resources rather than from the
        // caller.
        String yesText = fragmentActivity.getString(R.string.yes);
        String noText = fragmentActivity.getString(R.string.no);
        if (fragmentActivity == null) {
            return null;
        }
        // Same setup order as createDialog, with a second button label and a dismiss listener
        // added.
        MessageDialog messageDialog = new MessageDialog(fragmentActivity);
        messageDialog.setup(title, message, yesText, noText, dialogCallback, dialogDismissListener, null);
        return messageDialog.dialog;
    }

    public static CustomDialog showFacebookLoginDialog(final FragmentActivity fragmentActivity, String message, int titleId, final FacebookLoginListener facebookLoginListener) {
        String title = fragmentActivity.getString(titleId);
        MessageDialog.DialogCallback loginCallback = new MessageDialog.DialogCallback() {
            @Override
            public final void onClick(MessageDialog messageDialog) {
                // Dismisses before starting authorization, so the prompt is gone when the login
                // flow takes over.
                messageDialog.dialog.dismiss();
                FacebookHelper.getInstance((Activity) fragmentActivity).authorize((Activity) fragmentActivity, facebookLoginListener);
            }
        };
        CustomDialog dialog = createDialog(fragmentActivity, title, message, fragmentActivity.getString(R.string.ok), loginCallback);
        // Cancelling the dialog instead of pressing its button reports a failed login to the
        // listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                facebookLoginListener.onLoginFailed(true, null);
            }
        });
        // Not shown when the activity is finishing, but the dialog is still returned to the
        // caller.
        if (!(dialog == null || fragmentActivity.isFinishing())) {
            dialog.show();
        }
        return dialog;
    }
}

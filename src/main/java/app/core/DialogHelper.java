package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.interfaces.FacebookLoginListener;

public final class DialogHelper {

    /**
     * Returns null without showing anything when the activity is null; the caller shows the
     * dialog.
     */
    public static final CustomDialog createDialog(Activity activity, String str, String str2, String str3, MessageDialog.DialogCallback dialogCallback) {
        if (activity == null) {
            return null;
        }
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setup(str, str2, str3, null, dialogCallback, null, null);
        return messageDialog.dialog;
    }

    public static final CustomDialog createDialogFromResources(Activity activity, int i, int i2, int i3) {
        if (activity == null) {
            return null;
        }
        String string = activity.getString(i);
        String string2 = activity.getString(i2);
        String string3 = activity.getString(i3);
        // Always false here; the activity was already checked above.
        if (activity == null) {
            return null;
        }
        // The only button just dismisses the dialog.
        return createDialog(activity, string, string2, string3, new MessageDialog.DialogCallback() {
            @Override
            public final void onClick(MessageDialog messageDialog) {
                messageDialog.dialog.dismiss();
            }
        });
    }

    public static final CustomDialog createDialogWithListeners(FragmentActivity fragmentActivity, int i, int i2, MessageDialog.DialogCallback dialogCallback, MessageDialog.DialogDismissListener dialogDismissListener) {
        if (fragmentActivity == null) {
            return null;
        }
        String string = fragmentActivity.getString(i);
        String string2 = fragmentActivity.getString(i2);
        // Uses fixed yes and no labels for the two buttons.
        String string3 = fragmentActivity.getString(R.string.yes);
        String string4 = fragmentActivity.getString(R.string.no);
        if (fragmentActivity == null) {
            return null;
        }
        MessageDialog messageDialog = new MessageDialog(fragmentActivity);
        messageDialog.setup(string, string2, string3, string4, dialogCallback, dialogDismissListener, null);
        return messageDialog.dialog;
    }

    public static CustomDialog showFacebookLoginDialog(final FragmentActivity fragmentActivity, String str, int i, final FacebookLoginListener facebookLoginListener) {
        // Unlike the other helpers this does not guard against a null activity.
        String string = fragmentActivity.getString(i);
        MessageDialog.DialogCallback loginCallback = new MessageDialog.DialogCallback() {
            @Override
            public final void onClick(MessageDialog messageDialog) {
                messageDialog.dialog.dismiss();
                FacebookHelper.getInstance((Activity) fragmentActivity).authorize((Activity) fragmentActivity, facebookLoginListener);
            }
        };
        CustomDialog createDialog = createDialog(fragmentActivity, string, str, fragmentActivity.getString(R.string.ok), loginCallback);
        // Throws if createDialog returned null, so the null check below never protects this call.
        createDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                // Cancelling counts as a failed login, and the true flag is passed with it.
                facebookLoginListener.onLoginFailed(true, null);
            }
        });
        // Shows the dialog only while the activity is not finishing.
        if (!(createDialog == null || fragmentActivity.isFinishing())) {
            createDialog.show();
        }
        return createDialog;
    }
}

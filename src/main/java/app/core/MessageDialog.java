/*
 * Builds the views of messages shown in a CustomDialog's view flipper. Each view's confirm, cancel
 * and link buttons call back with this MessageDialog. setup creates the first message, raises the
 * dialog's messageCount and adds the view to the flipper. The view field tracks the message added
 * last, which is what setImage changes, so setup must run before setImage. DismissListener ties
 * the Android dialog's dismissal to a CloseListener.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A message in a CustomDialog: title, text, an optional image, the confirm button, an optional
 * cancel button and an optional link. Further messages are added to the dialog's flipper.
 */
public final class MessageDialog {

    /** The confirm button was pressed. */
    public interface DialogCallback {
        void onClick(MessageDialog dialog);
    }

    /** The cancel button was pressed. */
    public interface DialogDismissListener {
        void onDismiss(MessageDialog dialog);
    }

    /** The link under the message was pressed. */
    public interface LinkClickListener {
        void onLinkClick(MessageDialog dialog);
    }

    /** Tells the close listener when the dialog is gone. */
    public static final class DismissListener implements DialogInterface.OnDismissListener {
        final MessageDialog dialog;
        final MessageCallbacks.CloseListener closeListener;

        public DismissListener(MessageDialog dialog, MessageCallbacks.CloseListener closeListener) {
            this.dialog = dialog;
            this.closeListener = closeListener;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Reports finished as true for every dismissal, whatever closed the dialog.
            closeListener.onClose(true);
        }
    }

    final Activity activity;
    public final CustomDialog dialog;
    /** The view of the message shown last. */
    public View view;

    public MessageDialog(Activity activity) {
        this.activity = activity;
        this.dialog = new CustomDialog(activity);
    }

    /** Puts the first message into the dialog; a null cancel text leaves out the cancel button. */
    public void setup(String title, String message, String ok, String cancel, DialogCallback callback,
                      DialogDismissListener dismissListener, LinkClickListener linkClickListener) {
        // The first message has no link caption and no image.
        view = createMessageView(title, message, ok, cancel, null, 0, callback, dismissListener,
                linkClickListener);
        // The count rises by one with each view this method adds to the flipper.
        dialog.messageCount++;
        dialog.viewFlipper.addView(view);
    }

    /**
     * Builds the view of one message. The link shows the caption and is left out without a
     * listener; imageResource 0 means no image.
     */
    public View createMessageView(String title, String message, String ok, String cancel,
                                  String caption, int imageResource, final DialogCallback callback,
                                  final DialogDismissListener dismissListener,
                                  final LinkClickListener linkClickListener) {
        // Inflated with the flipper as parent but not attached, so the flipper's layout params
        // apply. setup attaches the view itself.
        View messageView = LayoutInflater.from(activity).inflate(R.layout.dialog_message,
                dialog.viewFlipper, false);
        ((TextView) messageView.findViewById(R.id.dialog_message_title)).setText(title);
        ((TextView) messageView.findViewById(R.id.dialog_message_text)).setText(message);

        ImageView image = (ImageView) messageView.findViewById(R.id.dialog_message_image);
        // Without an image resource the image keeps the layout's own visibility.
        if (imageResource != 0) {
            image.setImageResource(imageResource);
            image.setVisibility(View.VISIBLE);
        }

        Button confirm = (Button) messageView.findViewById(R.id.dialog_message_confirm);
        confirm.setText(ok);
        // The callback is called on every click without a null check, so it is required.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(MessageDialog.this);
            }
        });

        Button cancelButton = (Button) messageView.findViewById(R.id.dialog_message_cancel);
        // The cancel listener is only set when there is cancel text, so dismissListener may be
        // null exactly when cancel is null.
        if (cancel != null) {
            cancelButton.setText(cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissListener.onDismiss(MessageDialog.this);
                }
            });
        }

        TextView link = (TextView) messageView.findViewById(R.id.dialog_message_link);
        // The link is shown only with a listener; without one the caption is ignored.
        if (linkClickListener != null) {
            link.setText(caption);
            link.setVisibility(View.VISIBLE);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkClickListener.onLinkClick(MessageDialog.this);
                }
            });
        }
        return messageView;
    }

    /** Shows the image in the message shown last. */
    public void setImage(Drawable drawable) {
        // Works on the last message's view; before setup that view is null.
        ImageView image = (ImageView) view.findViewById(R.id.dialog_message_image);
        image.setImageDrawable(drawable);
        image.setVisibility(View.VISIBLE);
    }
}

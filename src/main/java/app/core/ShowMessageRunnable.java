/*
 * Displays one message item. For a link item it starts activityClass with the url extra and
 * request code 8126. For a text item it creates a new MessageDialog, stores it on the queue and
 * shows it as non-cancelable, with the MessageQueueDrainer as the button callback so that later
 * items appear in the same dialog. Building and showing a dialog requires the main thread.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.dradatro.android.heartrate.activities.MainActivity;

import app.core.MessageCallbacks.CloseListener;
import app.core.MessageDialog.DialogCallback;

public final class ShowMessageRunnable implements Runnable {
    final CloseListener closeListener;
    final Activity activity;
    final MessageQueue.MessageItem item;
    final Class activityClass;
    final DialogCallback callback;
    final MessageQueue messageQueue;

    public ShowMessageRunnable(MessageQueue messageQueue, MessageQueue.MessageItem item, MainActivity activity,
                               MessageQueueDrainer callback, Class activityClass) {
        this.messageQueue = messageQueue;
        this.item = item;
        this.activity = activity;
        this.callback = callback;
        this.closeListener = null;
        this.activityClass = activityClass;
    }

    @Override
    public final void run() {
        MessageDialog dialog;

        if (!(item instanceof MessageQueue.TextItem)) {
            MessageQueue.LinkItem item = (MessageQueue.LinkItem) this.item;
            Intent intent = new Intent(this.activity, this.activityClass);
            intent.putExtra("url", item.url);
            // The result comes back to the activity's onActivityResult with request code 8126.
            this.activity.startActivityForResult(intent, 8126);

            if (this.closeListener != null) {
                this.closeListener.onClose(false);
            }

            this.activity.overridePendingTransition(R.anim.slide_in_message_whiteboard,
                    R.anim.delay_message_whiteboard);
        } else {
            // init dialog
            this.messageQueue.dialog = new MessageDialog(this.activity);

            // setup dialog
            MessageQueue.TextItem item = (MessageQueue.TextItem) this.item;
            // The callback receives the dialog's button clicks, and those clicks drive the rest of
            // the queue through MessageQueueDrainer.onClick.
            this.messageQueue.dialog.setup(item.title, item.message,
                    this.activity.getString(R.string.ok), null,
                    this.callback, null, null);
            // With back-button cancelling and outside touches both disabled, the dialog closes
            // through its button and the drainer rather than by cancellation.
            this.messageQueue.dialog.dialog.setCancelable(false);
            this.messageQueue.dialog.dialog.setCanceledOnTouchOutside(false);

            dialog = this.messageQueue.dialog;
            CloseListener closeListener = this.closeListener;
            if (closeListener != null) {
                // The dismiss listener is attached only when a close listener exists.
                dialog.dialog.setOnDismissListener(new MessageDialog.DismissListener(dialog, closeListener));
            }

            // image
            Drawable image = item.image;
            if (image != null) {
                this.messageQueue.dialog.setImage(image);
            }

            // show dialog
            Activity activity = this.activity;
            Dialog dialog2 = dialog.dialog;
            // Showing a dialog for a finishing activity can fail with a window token error, so
            // show is skipped in that case.
            if (dialog2 != null && !activity.isFinishing()) {
                dialog2.show();
            }
        }
    }
}

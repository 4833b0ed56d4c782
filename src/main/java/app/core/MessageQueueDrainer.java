/*
 * Serves as the message dialog's button callback. Each click shows the next queued item inside the
 * dialog that is already open, and once the queue is empty it dismisses the dialog, clears the
 * queue's dialog reference and empties the list. A text item's view is appended to the dialog's
 * ViewFlipper and slides in from the right while the current view slides out to the left. A link
 * item instead starts activityClass with the url extra. ShowMessageRunnable takes an instance of
 * this class and passes it to the dialog setup as the button callback.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dradatro.android.heartrate.activities.MainActivity;

import app.core.MessageCallbacks.CloseListener;
import app.core.MessageDialog.DialogCallback;
import app.core.MessageDialog.LinkClickListener;

public final class MessageQueueDrainer implements DialogCallback {
    final Activity activity;
    final CloseListener closeListener;
    final MessageQueue messageQueue;
    final Class activityClass;

    public MessageQueueDrainer(MessageQueue messageQueue, MainActivity activity, Class activityClass) {
        this.messageQueue = messageQueue;
        this.activity = activity;
        this.closeListener = null;
        this.activityClass = activityClass;
    }

    @Override
    public final void onClick(MessageDialog dialog) {
        LinkClickListener linkClickListener;

        LinkClickListener linkClickListener2;

        if (this.messageQueue.items.isEmpty()) {
            // is queue empty, the queue is drained, we can dismiss the dialog
            Activity activity = this.activity;
            Dialog dialog2 = dialog.dialog;
            // The dialog is dismissed only while the activity is alive and the dialog is showing;
            // an IllegalArgumentException from dismiss is ignored so that the clean-up below still
            // runs.
            if (activity != null && !activity.isFinishing()
                    && dialog2 != null && dialog2.isShowing()) {
                try {
                    dialog2.dismiss();
                } catch (IllegalArgumentException ex) {
                }

            }
            // Clearing the reference records that no dialog is showing for this queue any more.
            this.messageQueue.dialog = null;

            if (this.messageQueue.items != null) {
                this.messageQueue.items.clear();
            }

            if (this.closeListener != null) {
                this.closeListener.onClose(true);
            }
            return;
        }

        // get first item
        MessageQueue.MessageItem item = this.messageQueue.items.remove(0);

        // Any item that is not a TextItem is cast to LinkItem. The dialog is not dismissed on this
        // path, and the next click continues with the following item.
        if (!(item instanceof MessageQueue.TextItem)) {
            // if link item, open it directly
            MessageQueue.LinkItem item2 = (MessageQueue.LinkItem) item;
            // The url travels as the "url" extra, and the overridden transition slides the new
            // activity in over the dialog.
            Intent intent = new Intent(this.activity, this.activityClass);
            intent.putExtra("url", item2.url);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.slide_in_message_whiteboard,
                    R.anim.delay_message_whiteboard);
        } else {
            MessageQueue.TextItem item3 = (MessageQueue.TextItem) item;

            // a link button is only offered when both caption and url are set
            if (item3.caption == null || item3.caption.length() == 0
                    || item3.url == null || item3.url.length() == 0) {
                linkClickListener = null;
            } else {
                // The url is copied to a final local so that the anonymous listener can use it; a
                // link click opens it with ACTION_VIEW and leaves the queue unchanged.
                final String uri = item3.url;

                // set link click listener
                linkClickListener2 = new LinkClickListener() {

                    @Override
                    public void onLinkClick(MessageDialog dialog) {
                        final Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        MessageQueueDrainer.this.activity.startActivity(browse);
                    }
                };
                linkClickListener = linkClickListener2;
            }

            String title = item.title;
            String message = item3.message;
            String okText = this.activity.getString(R.string.ok);
            String caption = item3.caption;

            final MessageDialog messageDialog = dialog;
            final String title2 = title;
            final String message2 = message;
            final String ok = okText;

            if (title2 != null && !title2.equals("") && ok != null) {
                ok.equals("");
            }

            // update dialog
            View createMessageView = messageDialog.createMessageView(
                                title2, message2, ok, null, caption, 0,
                                this, null, linkClickListener);
            // The dialog keeps a reference to its newest message view.
            messageDialog.view = createMessageView;

            // add the new message view to the flipper and animate to it
            CustomDialog dialog2 = dialog.dialog;

            // add view
            dialog2.messageCount++;
            // The new view goes to the end of the flipper, so showNext below reaches it when the
            // flipper was showing its last child; for example, with one child shown, the new view
            // becomes index 1.
            dialog2.viewFlipper.addView(createMessageView);

            // create translate animation
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            // Both animations last 500 ms: the incoming view starts one parent width to the right
            // (1.0) and moves to 0, and the outgoing view moves from 0 to -1, off to the left.
            animation.setDuration(500L);
            animation.setInterpolator(new AccelerateInterpolator());
            dialog2.viewFlipper.setInAnimation(animation);

            // create another translate animation
            TranslateAnimation animation2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animation2.setDuration(500L);
            animation2.setInterpolator(new AccelerateInterpolator());
            dialog2.viewFlipper.setOutAnimation(animation2);
            dialog2.viewFlipper.showNext();

            // image
            Drawable image = item3.image;
            if (image != null) {
                dialog.setImage(image);
            }
        }
    }
}

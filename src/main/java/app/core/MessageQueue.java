/*
 * Holds the pending message items and the dialog that currently shows them. addMessage enqueues a
 * text item only when both the title and the message are non-empty, and drops anything else
 * without notice. The item classes are inner classes, so each item needs an enclosing MessageQueue
 * instance.
 */
package app.core;

import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

public final class MessageQueue {

    /**
     * A LinkedList keeps remove(0), which the drainer uses to take the head of the queue, cheap.
     */
    public final List<MessageItem> items;
    public MessageDialog dialog;
    public static MessageQueue instance;

    public MessageQueue() {
        items = new LinkedList<MessageItem>();
    }

    public final void addMessage(String title, String message, String caption,
                                 String url, Drawable image) {
        boolean titleMissing = ((title == null) || (title.length() == 0));
        boolean messageMissing = ((message == null) || (message.length() == 0));

        // For example, title "Hi" with a null or zero-length message adds nothing, while caption,
        // url and image may each be null.
        if (!titleMissing && !messageMissing) {
            TextItem item = new TextItem(title, message, caption, url, image);
            items.add(item);
        }
    }

    public abstract class MessageItem {
        String title;

        public MessageItem(String title) {
            // A null title is stored as an empty string, so readers of title never need a null
            // check.
            this.title = (title == null ? "" : title);
        }
    }

    public final class LinkItem extends MessageItem {
        public String url;

        public LinkItem(String title, String url) {
            super(title);
            this.url = url;
        }
    }

    public final class TextItem extends MessageItem {
        public String message;
        public String caption;
        public String url;
        public Drawable image;

        public TextItem(String title, String message) {
            super(title);
            this.message = (message == null ? "" : message);
        }

        public TextItem(String title, String message, String caption, String url,
                        Drawable image) {
            this(title, message);
            this.caption = caption;
            this.url = url;
            this.image = image;
        }
    }
}

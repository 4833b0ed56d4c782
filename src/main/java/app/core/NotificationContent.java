/*
 * An immutable pair of title and subtitle, set only by the constructor.
 */
package app.core;

/**
 * Title and text of a notification, as a NotificationController hands them out.
 */
public final class NotificationContent {
    public final String title;
    public final String subtitle;

    public NotificationContent(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}

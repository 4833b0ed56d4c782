/*
 * Read-only message from the server: its type, a target URL, a title, a text, an image URL and an
 * action link with its name. No shown code writes the fields, so every getter returns null on a
 * fresh instance and callers must handle any of them being missing.
 */
package at.dradatro.server.comm.resources.data.notifications;

/**
 * A message for the user that comes with the users/me and apps/me answers.
 */
public class Notification {
    private String notificationType;
    private String notificationUrl;
    private String notificationTitle;
    private String notificationText;
    private String notificationImageUrl;
    private String actionLinkName;
    private String actionLink;

    public String getNotificationType() {
        return notificationType;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getNotificationImageUrl() {
        return notificationImageUrl;
    }

    public String getActionLinkName() {
        return actionLinkName;
    }

    public String getActionLink() {
        return actionLink;
    }
}

/*
 * One method, poll, gives the content to show at the moment it is called.
 */
package app.core;

/**
 * Gives a notification that asks for it (updateNotificationDataOnAppearing) its current content
 * when it appears; null means the notification is not shown.
 */
public interface NotificationController {
    NotificationContent poll();
}

/*
 * Part of the small working replacement for the notifications library (not served here): told
 * whether a notification was scheduled.
 */
package me.carda.awesome_notifications.core.completion_handlers;

import me.carda.awesome_notifications.core.exceptions.AwesomeNotificationsException;

public interface NotificationThreadCompletionHandler {
    void handle(boolean success, AwesomeNotificationsException exception);
}

/*
 * Part of the small working replacement for the notifications library (not served here).
 */
package me.carda.awesome_notifications.core.exceptions;

public class AwesomeNotificationsException extends Exception {
    public AwesomeNotificationsException(String message) {
        super(message);
    }
}

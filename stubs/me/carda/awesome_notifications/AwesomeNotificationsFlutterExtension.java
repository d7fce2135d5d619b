/*
 * Stand-in for the notifications library's Flutter extension (not served by any registry here).
 * The replacement library below needs no set-up, so initialize has nothing to do.
 */
package me.carda.awesome_notifications;

public class AwesomeNotificationsFlutterExtension {
    public static void initialize() {
    }
}

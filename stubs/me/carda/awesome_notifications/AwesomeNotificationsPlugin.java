/*
 * Stand-in for the notifications library's Flutter plug-in (not served by any registry here): it
 * holds the shared AwesomeNotifications instance and the channel to the Dart side, which stays
 * null while no Dart side is attached.
 */
package me.carda.awesome_notifications;

import io.flutter.plugin.common.MethodChannel;
import me.carda.awesome_notifications.core.AwesomeNotifications;

public class AwesomeNotificationsPlugin {
    public static AwesomeNotifications awesomeNotifications;
    public static MethodChannel pluginChannel;
}

/*
 * Part of the small working replacement for the notifications library (not served here): debug
 * lines go to Android's log.
 */
package me.carda.awesome_notifications.core.logs;

import android.util.Log;

public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

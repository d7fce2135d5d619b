/*
 * Starts a looping vibration and keeps the Vibrator in a static field, so close can stop it later
 * from anywhere.
 */
package me.carda.awesome_notifications.core.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtil {
    private static Vibrator vibrator;

    /**
     * Vibrates one second on, one second off, until close.
     */
    public static void vibrateRepeatedly(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern is a 0 ms delay, 1000 ms on and 1000 ms off; repeat index 0 loops from the
        // start until cancel.
        vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
    }

    public static void close() {
        if (vibrator != null) {
            vibrator.cancel();
            // Cleared, so a second close does nothing.
            vibrator = null;
        }
    }
}

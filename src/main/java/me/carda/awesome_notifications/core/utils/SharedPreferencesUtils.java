package me.carda.awesome_notifications.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    /**
     * The file that the Dart side's shared_preferences plugin writes, its keys prefixed "flutter.".
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }
}

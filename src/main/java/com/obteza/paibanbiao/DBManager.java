/*
 * Hands out raw-query cursors on the app database through one DBHelper, kept per application
 * context and rebuilt when a different application context comes in. The caller closes each
 * cursor. close shuts the shared helper, and the next getReadableDatabase opens it again.
 */
package com.obteza.paibanbiao;

import android.content.Context;
import android.database.Cursor;

import me.carda.awesome_notifications.core.utils.DBHelper;

/**
 * Reads the app database for the widget through the same helper that the alarm code uses.
 */
public class DBManager {
    private static DBHelper helper;
    private static Context owner;

    private static synchronized DBHelper helper(Context context) {
        Context app = context.getApplicationContext();
        // Keyed on the application context, so calls from any activity or receiver share one
        // helper.
        if (helper == null || owner != app) {
            helper = new DBHelper(app, 4);
            owner = app;
        }
        return helper;
    }

    public static Cursor query(Context context, String sql) {
        return query(context, sql, null);
    }

    public static Cursor query(Context context, String sql, String[] args) {
        return helper(context).getReadableDatabase().rawQuery(sql, args);
    }

    public static void close(Context context) {
        helper(context).close();
    }
}

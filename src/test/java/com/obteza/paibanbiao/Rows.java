package com.obteza.paibanbiao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** Writes test rows into the app database, as the Dart side would. */
public final class Rows {
    public static void insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        db.insertOrThrow(table, null, values);
    }
}

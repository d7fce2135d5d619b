/*
 * Stands in for the media store in tests, with one in-memory SQLite table of audio rows keyed by
 * volume. An insert tags its row with the URI's first path segment, such as internal or external.
 * A query filters on that volume and, for a single-item URI, also on the row id. Delete, update
 * and getType change nothing and return 0 or null.
 */
package com.obteza.paibanbiao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/** The device's media store for tests: audio rows of the internal and external volumes. */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, title TEXT, title_key TEXT,"
                + " artist TEXT, duration INTEGER, _data TEXT, _display_name TEXT, is_ringtone INTEGER,"
                + " is_alarm INTEGER, is_notification INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("audio");
        builder.appendWhere("volume = '" + uri.getPathSegments().get(0) + "'");
        // A fourth segment, as in .../audio/media/5, is read as a row id; a non-numeric one makes
        // parseLong throw.
        if (uri.getPathSegments().size() > 3) {
            builder.appendWhere(" AND _id = " + Long.parseLong(uri.getLastPathSegment()));
        }
        return builder.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("volume", uri.getPathSegments().get(0));
        // title_key is filled with the raw title, so queries that select or sort on it find a
        // value.
        values.put("title_key", values.getAsString("title"));
        // The new row id is appended, e.g. .../audio/media/1 for the first insert.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

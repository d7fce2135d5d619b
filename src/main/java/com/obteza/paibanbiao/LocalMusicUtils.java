/*
 * Lists the device's music as Song objects. It queries the external audio media store for rows
 * flagged as music, in the store's default order, and copies five columns into each Song.
 */
package com.obteza.paibanbiao;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class LocalMusicUtils {
    /**
     * The device's music from the media store: id, title as name, artist as singer, duration and
     * file path.
     */
    public static ArrayList<Song> getmusic(Context context) {
        ArrayList<Song> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        // IS_MUSIC != 0 leaves out audio rows that are not flagged as music.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list, not null, so callers can iterate either way.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            Song song = new Song();
            // The column indexes follow the projection's order, so any change to the projection
            // must change these reads too.
            song.id = cursor.getLong(0);
            song.name = cursor.getString(1);
            song.singer = cursor.getString(2);
            song.duration = cursor.getLong(3);
            song.path = cursor.getString(4);
            list.add(song);
        }
        cursor.close();
        return list;
    }
}

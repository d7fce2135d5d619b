/*
 * Robolectric tests of MainActivity's method channel, driven through Channel. Before each test, a
 * fresh MediaStoreProvider is registered under the media authority. The tests fill its audio table
 * through the activity's content resolver and compare the channel's answers with maps built by
 * sound. They cover the three system sound lists, the current default alarm and ringtone read from
 * system settings, the device's music list, and the reply to an unknown method.
 */
package com.obteza.paibanbiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        resolver = activity.getContentResolver();
    }

    /**
     * Inserts a row on the internal volume, flagged with the given kind column such as
     * is_ringtone. It returns the row's URI, which ends with the new row id.
     */
    private Uri addSound(String title, String kind) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_display_name", title + ".ogg");
        values.put(kind, 1);
        return resolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
    }

    /**
     * The map the channel is expected to give for one sound; its id is the URI's last segment, as
     * a string, e.g. "1" for .../audio/media/1.
     */
    private static Map<String, Object> sound(Uri uri, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", uri.getLastPathSegment());
        map.put("title", title);
        map.put("uri", uri.toString());
        return map;
    }

    @Test
    public void soundListsHoldEachTypeOncePerTitle() {
        Uri bell = addSound("Bell", "is_ringtone");
        Uri chime = addSound("Chime", "is_ringtone");
        // A second row titled Chime; the expected ringtone list keeps only the first one, with
        // that row's id.
        addSound("Chime", "is_ringtone");
        Uri ding = addSound("Ding", "is_notification");
        Uri pop = addSound("Pop", "is_notification");
        Uri rise = addSound("Rise", "is_alarm");
        Uri wake = addSound("Wake", "is_alarm");

        // Each list holds only rows of its own kind; here the insertion order and the title order
        // agree.
        assertEquals(Arrays.asList(sound(bell, "Bell"), sound(chime, "Chime")), Channel.call(activity, "getRingtones", null));
        assertEquals(Arrays.asList(sound(ding, "Ding"), sound(pop, "Pop")), Channel.call(activity, "getNotifications", null));
        assertEquals(Arrays.asList(sound(rise, "Rise"), sound(wake, "Wake")), Channel.call(activity, "getAlarms", null));
    }

    @Test
    public void currentSoundIsMatchedInTheLoadedListElseNamedByItsFile() {
        addSound("Rise", "is_alarm");
        Uri wake = addSound("Wake", "is_alarm");
        Uri bell = addSound("Bell", "is_ringtone");
        addSound("Chime", "is_ringtone");
        Settings.System.putString(resolver, Settings.System.ALARM_ALERT, wake.toString());
        Settings.System.putString(resolver, Settings.System.RINGTONE, bell.toString());

        // Loading the alarm list first is what lets currentAlarm find the default in it and return
        // its title and row id.
        Channel.call(activity, "getAlarms", null);
        assertEquals(sound(wake, "Wake"), Channel.call(activity, "currentAlarm", null));
        // The ringtone list was never loaded: the file's name stands in and the id is empty.
        Map<String, Object> fallback = sound(bell, "Bell.ogg");
        fallback.put("id", "");
        assertEquals(fallback, Channel.call(activity, "currentRingtone", null));
        // The default changes to a sound that is not in the alarm list, then there is none.
        Settings.System.putString(resolver, Settings.System.ALARM_ALERT, bell.toString());
        // Bell is not in the loaded alarm list, so currentAlarm falls back to the same file-name
        // map as currentRingtone.
        assertEquals(fallback, Channel.call(activity, "currentAlarm", null));
        Settings.System.putString(resolver, Settings.System.ALARM_ALERT, null);
        // With the setting cleared, there is no default and the channel answers null.
        assertNull(Channel.call(activity, "currentAlarm", null));
    }

    @Test
    public void localAudioListsTheDevicesMusic() {
        // The memo has is_music 0 and must be left out; the two songs come back in insertion
        // order, with ids 1 and 2.
        Object[][] rows = {{"Song A", "Singer A", 1000L, "/music/a.mp3", 1}, {"Song B", "Singer B", 2000L, "/music/b.mp3", 1},
                {"Memo", "Me", 3000L, "/voice/memo.m4a", 0}};
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("title", (String) row[0]);
            values.put("artist", (String) row[1]);
            values.put("duration", (Long) row[2]);
            values.put("_data", (String) row[3]);
            values.put("is_music", (Integer) row[4]);
            resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }

        List<?> audio = (List<?>) Channel.call(activity, "getLocalAudio", null);

        assertEquals(2, audio.size());
        Map<String, Object> first = new HashMap<>();
        first.put("id", "1");
        // The title is artist, a hyphen, then title; milli carries the duration and uri carries
        // the _data path.
        first.put("title", "Singer A-Song A");
        first.put("milli", 1000L);
        first.put("uri", "/music/a.mp3");
        assertEquals(first, audio.get(0));
        assertEquals("Singer B-Song B", ((Map<?, ?>) audio.get(1)).get("title"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // assertSame checks identity with the marker, so only a notImplemented reply passes.
        assertSame(Channel.NOT_IMPLEMENTED, Channel.call(activity, "noSuchMethod", null));
    }
}

/*
 * Robolectric tests of the full-screen alarm window. Each test installs a live
 * AwesomeNotifications instance and registers a sixty-second media entry for the ring URI, so
 * ShadowMediaPlayer can play it. The window reads its payload from a detail extra holding JSON,
 * whether the intent comes from a fired alarm or from open. It shows time, date, title and body,
 * rings, vibrates and counts down. On closing it stops sound and vibration, leaving the database's
 * common alarms scheduled. Other tests cover speaking the time before the ring, hiding the
 * countdown, and opening without detail, audio or close time.
 */
package me.carda.awesome_notifications.core.window;

import static me.carda.awesome_notifications.core.utils.AlarmUtilsTest.at;
import static me.carda.awesome_notifications.core.utils.AlarmUtilsTest.day;
import static me.carda.awesome_notifications.core.utils.AlarmUtilsTest.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obteza.paibanbiao.Rows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import me.carda.awesome_notifications.AwesomeNotificationsPlugin;
import me.carda.awesome_notifications.R;
import me.carda.awesome_notifications.core.AwesomeNotifications;
import me.carda.awesome_notifications.core.utils.AlarmUtils;
import me.carda.awesome_notifications.core.utils.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class AlarmWindowActivityTest {
    private static final String RING = "content://media/internal/audio/media/1";
    private static final String AUDIO = "{\"uri\":\"" + RING + "\"}";
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AwesomeNotificationsPlugin.awesomeNotifications = new AwesomeNotifications(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Without this entry ShadowMediaPlayer has no media for the URI and cannot prepare it;
        // 60000 is the duration in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(RING)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True while the shadow vibrator reports a vibration in progress.
     */
    private static boolean vibrating() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).isVibrating();
    }

    // Opens the window as the library does for a notification with this payload.
    private AlarmWindowActivity open(Map<String, Object> payload) {
        // The payload sits under content together with notification id 77, in the same JSON shape
        // that the fired alarm's intent carries.
        String detail = new Gson().toJson(Map.of("content", Map.of("id", 77, "payload", payload)));
        return Robolectric.buildActivity(AlarmWindowActivity.class,
                new Intent(app, AlarmWindowActivity.class).putExtra("detail", detail)).setup().get();
    }

    @Test
    public void dueAlarmRingsUntilItsCountdownClosesItThenEveryAlarmIsScheduledAgain() throws Exception {
        SQLiteDatabase db = new DBHelper(app, 4).getWritableDatabase();
        Rows.insert(db, "CommonAlarm", "id", 1, "common_alarm_id", 0, "time", at(1, 9, 0), "cycle", "1", "is_show", 1, "label", "喝水", "audio", AUDIO);
        Rows.insert(db, "CommonAlarm", "id", 2, "common_alarm_id", 0, "time", at(2, 9, 0), "cycle", "1", "is_show", 1, "label", "散步", "audio", AUDIO);
        // A one-off alarm for tomorrow at 06:00 with notification id 4242, content 买牛奶#购物 and 5 as
        // the auto-close time the countdown below counts from.
        AlarmUtils.scheduleAlarm(app, 1, 4242, new Date(day(1, 6, 0)), "买牛奶#购物", AUDIO, 5);

        // Firing it sends the alarm's pending intent, which starts the window; the start is
        // recorded on the application's shadow.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent due = shadowOf(app).getNextStartedActivity();
        // Taken before the window is set up, so it is the minute the window should show.
        String now = AlarmUtils.timeFormat.format(new Date());
        AlarmWindowActivity activity = Robolectric.buildActivity(AlarmWindowActivity.class, due).setup().get();

        assertEquals(now, text(activity, R.id.tv_time));
        assertEquals(new SimpleDateFormat("M月d日 EEEE", Locale.getDefault()).format(new Date()), text(activity, R.id.tv_date_week));
        // The part after # names the subject in the title (购物), and the part before it becomes the
        // body.
        assertEquals("请留意您的购物时间\n每天进步一点，终将创造奇迹!", text(activity, R.id.tv_title));
        assertEquals("买牛奶", text(activity, R.id.tv_content));
        // mediaPlayer is a private field, read reflectively.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertTrue(vibrating());

        // One second of main-looper time runs a countdown tick; the remaining seconds show as
        // mm:ss.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("00:03后将自动关闭闹钟", text(activity, R.id.countdown_text));
        // Five more seconds pass the five-second limit, so the countdown closes the window.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(vibrating());
        // False here: no notification with id 4242 is left to cancel once the window has closed.
        assertFalse(AwesomeNotificationsPlugin.awesomeNotifications.cancelNotification(4242));
        // The fired one-off alarm is gone, and only the two common alarms are pending.
        assertEquals(Arrays.asList(day(1, 9, 0), day(2, 9, 0)), scheduled(app));
    }

    @Test
    public void timeIsSpokenBeforeTheRingAndTheButtonClosesTheWindow() {
        AlarmWindowActivity activity = open(Map.of("type", "0", "content", "交报告#工作", "audio", AUDIO,
                "autoCloseSecond", "", "timeBroadcast", "true"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the init listener itself with SUCCESS to report the speech engine ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        // No player exists yet: the ring waits for the speech.
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayer"));
        // Running the posted work lets the speech start and then the ring.
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("现在时间 "));
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        // Type 0 gives the 待办事项 title.
        assertTrue(text(activity, R.id.tv_title).startsWith("请留意您的待办事项时间"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown_text).getVisibility());

        activity.findViewById(R.id.tv_button).performClick();
        assertTrue(activity.isFinishing());
        // Closing also shuts down the speech engine and stops the player.
        assertTrue(shadowOf(tts).isShutdown());
        assertFalse(player.isPlaying());
    }

    @Test
    public void noAutoCloseTimeHidesTheCountdownAndABareLabelIsTheBody() {
        // autoCloseSecond 0 turns the countdown off, and content with nothing after # still yields
        // its label as the body.
        AlarmWindowActivity activity = open(Map.of("type", "1", "content", "喝水#", "audio", AUDIO, "autoCloseSecond", "0"));
        assertEquals(View.GONE, activity.findViewById(R.id.countdown_text).getVisibility());
        assertEquals("喝水", text(activity, R.id.tv_content));
        // A whole minute passes without the window closing itself.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWindowWithoutDetailAudioOrAutoCloseTimeStillOpensAndCloses() {
        // Built with no intent extras, so there is no detail to parse.
        AlarmWindowActivity bare = Robolectric.buildActivity(AlarmWindowActivity.class).setup().get();
        bare.findViewById(R.id.tv_button).performClick();
        assertTrue(bare.isFinishing());
        // No audio key, yet the body is still filled in.
        AlarmWindowActivity silent = open(Map.of("type", "1", "content", "喝水#", "autoCloseSecond", ""));
        assertEquals("喝水", text(silent, R.id.tv_content));
        // No autoCloseSecond key: the countdown stays visible and the ring plays.
        AlarmWindowActivity untimed = open(Map.of("type", "1", "content", "喝水#", "audio", AUDIO));
        assertEquals(View.VISIBLE, untimed.findViewById(R.id.countdown_text).getVisibility());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(untimed, "mediaPlayer")).isPlaying());
    }
}

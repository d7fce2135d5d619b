/*
 * Tests AlarmUtils scheduling against a real app database, opened through DBHelper at version 4,
 * and Robolectric's shadow alarm manager. Rows are written with Rows.insert; AlarmUtils reads
 * them, schedules alarms and writes back next times, ids and visibility. The tests compare the
 * trigger times from scheduled with times built by day. The day, at and scheduled helpers are
 * public and static because AlarmWindowActivityTest reuses them.
 */
package me.carda.awesome_notifications.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obteza.paibanbiao.Rows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.carda.awesome_notifications.AwesomeNotificationsPlugin;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilsTest {
    private static final String AUDIO = "{\"uri\":\"content://media/internal/audio/media/1\"}";
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The plugin's static instance is reset so each test starts from a known state;
        // AlarmWindowActivityTest sets it to a live instance.
        AwesomeNotificationsPlugin.awesomeNotifications = null;
        db = new DBHelper(app, 4).getWritableDatabase();
    }

    // days from today, at the given clock time
    public static long day(int days, int hour, int minute) {
        // Uses the default time zone, e.g. day(1, 8, 30) is tomorrow at 08:30:00.000 local time; a
        // negative days value moves into the past.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String at(int days, int hour, int minute) {
        // Formats with AlarmUtils' own date format, so the stored strings are in the form
        // AlarmUtils itself writes.
        return AlarmUtils.dateFormat.format(day(days, hour, minute));
    }

    // The trigger times that AlarmManager holds, earliest first.
    public static List<Long> scheduled(Context context) {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // sort(null) uses natural order, so the lists compare regardless of the order the alarms
        // were scheduled in.
        times.sort(null);
        return times;
    }

    private String column(String table, String column, long id) {
        // The row must exist; with no match the cursor has no first row and getString throws.
        try (Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private void setCommonAlarms() {
        // One full rescheduling pass: common alarms and pay days are read first and then handed to
        // setCommonAlarm.
        AlarmUtils.setCommonAlarm(app, AlarmUtils.getCommonScheduleAlarm(app), AlarmUtils.getPayDays(app));
    }

    @Test
    public void shiftAlarmsRingOnTheEarliestComingShiftOfTheirWork() throws Exception {
        Rows.insert(db, "Work", "id", 1, "name", "早班", "is_show", 1);
        Rows.insert(db, "Work", "id", 2, "name", "晚班", "is_show", 1);
        // Work 1 has shifts yesterday, in three days and tomorrow, and work 2 has one in two days;
        // the past shift is skipped and tomorrow wins for work 1.
        Rows.insert(db, "MemberEvent", "mid", 7, "class_id", 1, "date", at(-1, 0, 0), "is_show", 1);
        Rows.insert(db, "MemberEvent", "mid", 7, "class_id", 1, "date", at(3, 0, 0), "is_show", 1);
        Rows.insert(db, "MemberEvent", "mid", 7, "class_id", 1, "date", at(1, 0, 0), "is_show", 1);
        Rows.insert(db, "MemberEvent", "mid", 7, "class_id", 2, "date", at(2, 0, 0), "is_show", 1);
        // Alarm rows carry today's date; only their clock time is kept and moved onto the chosen
        // shift day.
        Rows.insert(db, "Alarm", "id", 1, "alarm_id", 0, "time", at(0, 8, 30), "work", "[1]", "is_show", 1, "label", "起床", "audio", AUDIO);
        Rows.insert(db, "Alarm", "id", 2, "alarm_id", 0, "time", at(0, 18, 0), "work", "[2]", "is_show", 1, "label", "出门", "audio", AUDIO);
        Rows.insert(db, "Alarm", "id", 4, "alarm_id", 0, "time", at(0, 8, 31), "work", "[1]", "is_show", 1, "label", "再响", "audio", AUDIO);
        // Alarm 3 has is_show 0, so it is not scheduled and its stored time stays as written.
        Rows.insert(db, "Alarm", "id", 3, "alarm_id", 0, "time", at(0, 6, 0), "work", "[1,2]", "is_show", 0, "label", "关", "audio", AUDIO);

        Context context = app;
        var works = AlarmUtils.getWork(context);
        // The same work list feeds both getMemberEvent and setAlarm.
        AlarmUtils.setAlarm(context, AlarmUtils.getScheduleAlarm(context), AlarmUtils.getMemberEvent(context, works), works);

        // Work 1's two alarms ring on tomorrow's shift, and work 2's alarm on the shift in two
        // days.
        assertEquals(Arrays.asList(day(1, 8, 30), day(1, 8, 31), day(2, 18, 0)), scheduled(app));
        assertEquals(at(1, 8, 30), column("Alarm", "time", 1));
        // alarm_id stores the trigger time in whole minutes: milliseconds divided by 60000.
        assertEquals(String.valueOf(day(1, 8, 30) / 60000L), column("Alarm", "alarm_id", 1));
        assertEquals(at(2, 18, 0), column("Alarm", "time", 2));
        assertEquals(at(0, 6, 0), column("Alarm", "time", 3));
        // The earliest pending alarm's saved intent carries a detail extra, in which the label and
        // the work name appear as label#work.
        String detail = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("detail");
        assertTrue(detail, detail.contains("起床#早班"));
    }

    @Test
    public void commonAlarmsFollowTheirCycle() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7; with today 6 (Friday), (6 + 1) % 7 + 1 = 1 is
        // Sunday, two days on.
        String soon = String.valueOf((today + 1) % 7 + 1); // in two days
        String later = String.valueOf((today + 4) % 7 + 1); // in five days
        // As the expectations show, cycle 1 rings once, 2 daily, 3#days on the listed weekdays,
        // and 4 on the next pay day.
        Rows.insert(db, "CommonAlarm", "id", 1, "common_alarm_id", 0, "time", at(1, 9, 0), "cycle", "1", "is_show", 1, "label", "一次", "audio", AUDIO);
        // A one-time alarm already past is not scheduled, and its is_show is set to 0, as checked
        // below.
        Rows.insert(db, "CommonAlarm", "id", 2, "common_alarm_id", 0, "time", at(-1, 9, 0), "cycle", "1", "is_show", 1, "label", "过期", "audio", AUDIO);
        // Daily at 00:00 today has already passed, so the next ring is tomorrow.
        Rows.insert(db, "CommonAlarm", "id", 3, "common_alarm_id", 0, "time", at(0, 0, 0), "cycle", "2", "is_show", 1, "label", "每天", "audio", AUDIO);
        // The later weekday is listed first, yet the nearer one, in two days, is chosen.
        Rows.insert(db, "CommonAlarm", "id", 4, "common_alarm_id", 0, "time", at(0, 0, 1), "cycle", "3#" + later + "," + soon, "is_show", 1, "label", "每周", "audio", AUDIO);
        // Today's weekday only, at 00:02, already passed, so it next rings in seven days.
        Rows.insert(db, "CommonAlarm", "id", 5, "common_alarm_id", 0, "time", at(0, 0, 2), "cycle", "3#" + today, "is_show", 1, "label", "周", "audio", AUDIO);
        // Times stored days ago still give the next occurrence: alarm 7 rings tomorrow at 00:03,
        // and alarm 8 in seven days at 00:04.
        Rows.insert(db, "CommonAlarm", "id", 7, "common_alarm_id", 0, "time", at(-3, 0, 3), "cycle", "2", "is_show", 1, "label", "旧每天", "audio", AUDIO);
        Rows.insert(db, "CommonAlarm", "id", 8, "common_alarm_id", 0, "time", at(-14, 0, 4), "cycle", "3#" + today, "is_show", 1, "label", "旧周", "audio", AUDIO);
        Rows.insert(db, "CommonAlarm", "id", 6, "common_alarm_id", 0, "time", at(0, 7, 15), "cycle", "4", "is_show", 1, "label", "工资", "audio", AUDIO);
        // Pay days are three days ago, in five and in ten; the pay alarm takes the earliest future
        // one at its own 07:15.
        Rows.insert(db, "PayDay", "mid", 7, "date", at(-3, 0, 0));
        Rows.insert(db, "PayDay", "mid", 7, "date", at(5, 0, 0));
        Rows.insert(db, "PayDay", "mid", 7, "date", at(10, 0, 0));

        setCommonAlarms();

        // once tomorrow, daily moved to tomorrow, the nearer chosen weekday, today only: next week, the next pay
        // day, and the same from stored times days old
        assertEquals(Arrays.asList(day(1, 0, 0), day(1, 0, 3), day(1, 9, 0), day(2, 0, 1), day(5, 7, 15), day(7, 0, 2), day(7, 0, 4)), scheduled(app));
        assertEquals("0", column("CommonAlarm", "is_show", 2));
        // common_alarm_id keeps the trigger time divided by 10000, unlike the per-minute alarm_id
        // of shift alarms.
        assertEquals(String.valueOf(day(1, 9, 0) / 10000L), column("CommonAlarm", "common_alarm_id", 1));

        // Removes every future pay day, leaving only the past one.
        db.delete("PayDay", "date > ?", new String[]{at(0, 0, 0)});
        setCommonAlarms();
        assertEquals("0", column("CommonAlarm", "is_show", 6)); // no pay day left
        // The other six alarms stay pending, and the second pass adds no duplicates.
        assertEquals(6, scheduled(app).size());
    }

    @Test
    public void deletingCancelsOneScheduledAlarmOrAll() throws Exception {
        Rows.insert(db, "CommonAlarm", "id", 1, "common_alarm_id", 0, "time", at(1, 9, 0), "cycle", "1", "is_show", 1, "label", "一", "audio", AUDIO);
        Rows.insert(db, "CommonAlarm", "id", 2, "common_alarm_id", 0, "time", at(2, 9, 0), "cycle", "1", "is_show", 1, "label", "二", "audio", AUDIO);
        Rows.insert(db, "CommonAlarm", "id", 3, "common_alarm_id", 0, "time", at(3, 9, 0), "cycle", "1", "is_show", 1, "label", "三", "audio", AUDIO);
        setCommonAlarms();

        // The stored common_alarm_id is the id the alarm was scheduled under, so deleting it
        // removes only the alarm in two days.
        AlarmUtils.deleteAlarm(app, Integer.valueOf(column("CommonAlarm", "common_alarm_id", 2)));
        assertEquals(Arrays.asList(day(1, 9, 0), day(3, 9, 0)), scheduled(app));
        // Takes no context, yet every pending alarm is gone afterwards.
        AlarmUtils.deleteAllAlarm();
        assertEquals(0, scheduled(app).size());
    }
}

/*
 * Builds a calendar widget on the shadow AppWidgetManager over a seeded database and checks what
 * it draws. setUp writes the rows and the preference, then creates the widget. Each test moves the
 * shown month with the broadcasts the widget's buttons send, then reads the rebuilt views by
 * resource name. Day d of a month sits in cell d plus the 1st's weekday (Sunday 0), and the
 * neighbouring months' days fill the other cells.
 */
package com.obteza.paibanbiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.carda.awesome_notifications.core.utils.DBHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProviderAppWidgetManager.class)
public class CalendarWidgetTest {
    private Application app;
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sets the flag that detectionAuthorization reads, in the same file and under the same
        // key; commit writes it before the widget is created.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("flutter.agree_privacy", true).commit();
        // Opens the database file with version 4, as DBManager does, so DBHelper.onCreate builds
        // the tables before the rows go in.
        SQLiteDatabase db = new DBHelper(app, 4).getWritableDatabase();
        // The PlaceInfo row's desc "7" is the member whose rows the tests expect on the grid;
        // member 8's to-do on the 11th is expected not to appear.
        Rows.insert(db, "PlaceInfo", "id", 1001001, "desc", "7");
        // Colours are stored as ARGB numbers in text. The long literal keeps the value positive,
        // so the text has no minus sign.
        Rows.insert(db, "Work", "id", 1, "name", "早班", "color", String.valueOf(0xFFF44336L), "is_show", 1);
        Rows.insert(db, "Work", "id", 2, "name", "晚班", "color", String.valueOf(0xFF3F51B5L), "is_show", 1);
        // is_show 0 on this shift is why the 5th's cell is expected to be empty, even though
        // member 7 has that shift.
        Rows.insert(db, "Work", "id", 3, "name", "休息", "color", String.valueOf(0xFF9E9E9EL), "is_show", 0);
        Rows.insert(db, "MemberEvent", "mid", 7, "class_id", 1, "date", "2026-02-03 00:00:00.000", "is_show", 1);
        Rows.insert(db, "MemberEvent", "mid", 7, "class_id", 2, "date", "2026-02-04 00:00:00.000", "is_show", 1);
        Rows.insert(db, "MemberEvent", "mid", 7, "class_id", 3, "date", "2026-02-05 00:00:00.000", "is_show", 1);
        Rows.insert(db, "MemberBacklog", "mid", 7, "backlog", "体检", "date", "2026-02-10 00:00:00.000");
        Rows.insert(db, "MemberBacklog", "mid", 8, "backlog", "聚会", "date", "2026-02-11 00:00:00.000");
        // These December and January rows give the neighbouring-year test to-dos that fall outside
        // the shown month.
        Rows.insert(db, "MemberBacklog", "mid", 7, "backlog", "年终", "date", "2026-12-30 00:00:00.000");
        Rows.insert(db, "MemberBacklog", "mid", 7, "backlog", "新年", "date", "2027-01-02 00:00:00.000");
        db.close();
        // Creating the widget runs its first update, so the views exist before any broadcast is
        // sent.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CalendarWidget.class, R.layout.calendar_widget);
    }

    // Ends the refreshes that the widget scheduled and brings the hint back, for the next test.
    @After
    public void tearDown() {
        // A test may leave refreshTimer null, as after the widget is deleted, so it is cancelled
        // only when present.
        if (CalendarWidget.refreshTimer != null) {
            CalendarWidget.refreshTimer.cancel();
        }
        // A cancelled Timer cannot schedule again, so the next test needs a fresh one.
        CalendarWidget.refreshTimer = new Timer();
        ReflectionHelpers.setStaticField(CalendarWidget.class, "closeHint", false);
    }

    private View view(String name) {
        // Reads the views from the last update for widgetId and finds the child by an id name
        // resolved at run time, so cells such as tv_day29 can be named by building a string.
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        return widget.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    // What a button sends: the widget's own broadcast.
    private void send(String action) {
        // The explicit component delivers the broadcast to the widget only. Idling the main looper
        // runs its onReceive and update before the next assertion.
        app.sendBroadcast(new Intent("com.obteza.paibanbiao.action." + action)
                .setComponent(new ComponentName(app, CalendarWidget.class)));
        ShadowLooper.idleMainLooper();
    }

    private static int monthsFromNow(int year, int month) {
        Calendar now = Calendar.getInstance();
        // Counts months on one scale, year*12 + month, with Calendar's 0-based month made 1-based.
        // From March 2026, February 2026 gives -1 and January 2027 gives 10.
        return year * 12 + month - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1);
    }

    // Shows the month through the previous-month broadcast, from one month after it.
    private void show(int year, int month) {
        // jumpMonth is set one past the target, so the left button steps back onto it; the
        // assertion confirms the widget landed on the target's year and month.
        ReflectionHelpers.setStaticField(CalendarWidget.class, "jumpMonth", monthsFromNow(year, month) + 1);
        send("left");
        assertEquals(year + "/" + month, text("tv_year") + "/" + text("tv_month"));
    }

    private int background(String name) {
        // Gives the drawable resource the background was made from, or 0 when there is no
        // background, so cells compare directly with R.drawable ids.
        return view(name).getBackground() == null ? 0 : shadowOf(view(name).getBackground()).getCreatedFromResId();
    }

    @Test
    public void monthGridShowsDaysLunarDaysShiftsAndToDos() {
        // 28 days from a Sunday fill cells 1 to 28 exactly, so March's days start at cell 29 in
        // grey and only four rows are needed.
        show(2026, 2); // the 1st is a Sunday, 28 days
        assertEquals("1", text("tv_day1"));
        // The 17th starts a lunar month, so its lunar cell is expected to show the month's name,
        // one character per line.
        assertEquals("正\n月", text("tv_lunarDay17"));
        assertEquals("初\n二", text("tv_lunarDay18"));
        assertEquals("1", text("tv_day29"));
        assertEquals(Color.BLACK, ((TextView) view("tv_day28")).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) view("tv_day29")).getCurrentTextColor());

        assertEquals("早班", text("tv_classes3"));
        // The shift's stored colour text becomes the cell's background colour.
        assertEquals(0xFFF44336, ((ColorDrawable) view("tv_classes3").getBackground()).getColor());
        assertEquals("晚班", text("tv_classes4"));
        // Empty because that shift has is_show 0.
        assertEquals("", text("tv_classes5"));
        // Member 7's to-do on the 10th marks that cell; member 8's on the 11th does not.
        assertEquals(R.drawable.backlog_shape, background("tv_backlog10"));
        assertEquals(0, background("tv_backlog11"));

        assertEquals(View.VISIBLE, view("ll_calendar_row4").getVisibility());
        assertEquals(View.GONE, view("ll_calendar_row5").getVisibility());
        assertEquals(View.GONE, view("ll_calendar_row6").getVisibility());
    }

    @Test
    public void neighbouringYearsFillJanuaryAndDecemberAndLeapFebruaryHas29Days() {
        // Friday is weekday 5, so cells 1 to 5 hold December 27 to 31 and cell 6 holds the 1st.
        show(2027, 1); // the 1st is a Friday; the days before are December 2026's last five
        assertEquals("27", text("tv_day1"));
        assertEquals("31", text("tv_day5"));
        // Cell 4 is December 30, which has a to-do, so to-dos from the neighbouring year are
        // looked up too.
        assertEquals(R.drawable.backlog_shape, background("tv_backlog4"));
        assertEquals("1", text("tv_day6"));

        // Tuesday is weekday 2, so the 31st sits in cell 33 and January 2 in cell 35, filling five
        // rows exactly.
        show(2026, 12); // the 1st is a Tuesday, 31 days; the days after are January 2027's
        assertEquals("31", text("tv_day33"));
        assertEquals("2", text("tv_day35"));
        assertEquals(R.drawable.backlog_shape, background("tv_backlog35"));
        assertEquals(View.VISIBLE, view("ll_calendar_row5").getVisibility());
        assertEquals(View.GONE, view("ll_calendar_row6").getVisibility());

        // Tuesday again: cell 2 is January 31, and February 29 in cell 31 is still in the month,
        // so it is black.
        show(2028, 2); // leap year, the 1st is a Tuesday
        assertEquals("31", text("tv_day2"));
        assertEquals("29", text("tv_day31"));
        assertEquals(Color.BLACK, ((TextView) view("tv_day31")).getCurrentTextColor());
        assertEquals("1", text("tv_day32"));
        // In a year that is not a leap year February ends at the 28th; the 1st is a Monday, so the
        // 28th sits in cell 29.
        show(2027, 2);
        assertEquals("28", text("tv_day29"));
        assertEquals("1", text("tv_day30"));
    }

    @Test
    public void withTheMonthViewOffOnlyTheMonthsOwnDaysShow() {
        // With "flutter.month" false, cells outside the shown month are made invisible rather than
        // gone, so they keep their space in the grid.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("flutter.month", false).commit();
        show(2026, 2);
        assertEquals(View.VISIBLE, view("ll_calendar28").getVisibility());
        assertEquals(View.INVISIBLE, view("ll_calendar29").getVisibility());
        // December 2026 starts on a Tuesday, so cells 1 and 2 belong to November and are hidden.
        show(2026, 12);
        assertEquals(View.INVISIBLE, view("ll_calendar2").getVisibility());
        assertEquals(View.VISIBLE, view("ll_calendar3").getVisibility());
    }

    @Test
    public void buttonsShowThePreviousNextAndCurrentMonth() {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        now.set(Calendar.DAY_OF_MONTH, 1);
        // Today's cell is the 1st's weekday plus the day: with the 1st on a Wednesday (3), the
        // 12th gives ll_calendar15.
        String today = "ll_calendar" + (now.get(Calendar.DAY_OF_WEEK) - 1 + day);
        send("today");
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1), text("tv_year") + "/" + text("tv_month"));
        // iv_today is expected to be hidden while the current month shows.
        assertEquals(View.GONE, view("iv_today").getVisibility());
        assertEquals(R.drawable.today_shape, background(today));

        send("right");
        now.add(Calendar.MONTH, 1);
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1), text("tv_year") + "/" + text("tv_month"));
        assertEquals(View.VISIBLE, view("iv_today").getVisibility());
        // The same cell in another month has the plain cell background.
        assertEquals(R.drawable.calendar_shape, background(today));
        send("left");
        send("left");
        // Two steps back from next month lands on the previous month; Calendar.add carries the
        // year across January.
        now.add(Calendar.MONTH, -2);
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1), text("tv_year") + "/" + text("tv_month"));

        send("today");
        assertEquals(View.GONE, view("iv_today").getVisibility());
        assertEquals(R.drawable.today_shape, background(today));
    }

    @Test
    public void closeHidesTheHintAndTheHintOpensTheSettings() {
        // The hint's link is expected to start MainActivity with the data "goSet".
        view("tv_open_permission_c").performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("goSet", started.getDataString());

        assertEquals(View.VISIBLE, view("ll_hint_c").getVisibility());
        String firstDay = text("tv_day1");
        // The host now rebuilds the views from scratch on each update, so a hidden hint must come
        // from the widget's own state, not from views left over.
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true); // as a real host
        send("close.calendar");
        assertEquals(View.GONE, view("ll_hint_c").getVisibility());
        // Closing the hint leaves the calendar drawn.
        assertEquals(firstDay, text("tv_day1"));
        // A later update keeps the hint hidden.
        send("today");
        assertEquals(View.GONE, view("ll_hint_c").getVisibility());
    }

    @Test
    public void eachUpdateSchedulesARefreshUntilTheWidgetIsDeleted() {
        List<Long> delays = new ArrayList<>();
        List<TimerTask> tasks = new ArrayList<>();
        // A recording Timer that still schedules for real, so the delays and tasks can be checked
        // and the tasks run.
        CalendarWidget.refreshTimer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                tasks.add(task);
                delays.add(delay);
                super.schedule(task, delay);
            }
        };
        send("today");
        send("right");
        // Each update schedules a refresh 10000 ms later.
        assertEquals(List.of(10000L, 10000L), delays);
        // cancel returns false for a task that is already cancelled, so the first refresh was
        // cancelled when the second update scheduled its own.
        assertFalse(tasks.get(0).cancel()); // the second update's refresh took its place
        // Running the task directly skips the 10 s wait; it sends the widget an update broadcast.
        tasks.get(1).run();
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        assertEquals(CalendarWidget.class.getName(), refresh.getComponent().getClassName());
        // Delivers that broadcast, so the widget updates and schedules another refresh.
        ShadowLooper.idleMainLooper();
        assertEquals(3, delays.size()); // the refresh itself schedules the next one

        // The deleted broadcast carries the widget id; afterwards refreshTimer is expected to be
        // null.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, CalendarWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        ShadowLooper.idleMainLooper();
        assertNull(new CalendarWidget().refreshTimer); // the system makes a new provider for each broadcast
        // Once the widget is deleted, an update schedules no refresh, so the count stays at 3.
        send("left");
        assertEquals(3, delays.size());
    }
}

/*
 * Draws a home-screen month calendar as a 6-row by 7-column grid of day numbers, lunar dates,
 * backlog markers and shift labels read from the app database. Broadcasts enter through onReceive:
 * the arrow and today actions change the static jumpMonth, and any other action rebuilds every
 * widget instance through updateCalendar, updateWidget and updateDate. updateDate must run
 * initDate and create sc and lc before getCalendar, because getWeek reads sys_year, sys_month and
 * sys_day and calls sc and lc while it fills dayNumber, marks currentFlag and loads works. State
 * that must outlive one provider instance is static: the timer, the pending refresh task,
 * jumpMonth and closeHint.
 */
package com.obteza.paibanbiao;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import es.antonborri.home_widget.HomeWidgetLaunchIntent;
import es.antonborri.home_widget.HomeWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.carda.awesome_notifications.AwesomeNotificationsFlutterExtension;

import org.jetbrains.annotations.NotNull;

public class CalendarWidget extends HomeWidgetProvider {
    // Static, like jumpMonth: the system makes a new provider for each broadcast, and all of them
    // share one timer and one pending refresh.
    static Timer refreshTimer = new Timer();//定时器用于延时刷新小部件
    /**
     * The one pending delayed refresh; updateCalendar cancels it before scheduling the next, so at
     * most one refresh broadcast is queued.
     */
    private static TimerTask refreshTask;
    /**
     * These four action strings are compile-time constants, so onReceive can use them as switch
     * case labels; each must match both the PendingIntent built in updateWidget and its case in
     * onReceive.
     */
    private final String CLOSE_ACTION = "com.obteza.paibanbiao.action.close.calendar";
    private final String LEFT_ACTION = "com.obteza.paibanbiao.action.left";
    private final String RIGHT_ACTION = "com.obteza.paibanbiao.action.right";
    private final String TODAY_ACTION = "com.obteza.paibanbiao.action.today";
    /**
     * Set by getCalendar; getWeek and updateDate treat grid indexes below dayOfWeek as the
     * previous month, indexes up to daysOfMonth + dayOfWeek as the current month, and the rest as
     * the next month.
     */
    private int daysOfMonth = 0; // 某月的总天数
    private int dayOfWeek = 0; // 具体某一天是星期几
    private int lastDaysOfMonth = 0; // 上一个月的总天数
    /**
     * 42 cells, six rows of seven. Each entry holds the solar day, a dot, then LunarCalendar's
     * text; updateDate splits on the dot, so the lunar text must not contain one.
     */
    private final String[] dayNumber = new String[42]; // 一个gridview中的日期存入此数组中
    /**
     * Maps a Work row id to [name, color, start_time, end_time], in that order, as filled by
     * readWork; updateDate reads index 0 as the shift label and index 1 as its color.
     */
    private final Map<Long, List<String>> works = new HashMap<>();
    /**
     * Once CLOSE_ACTION arrives this stays true, and updateWidget hides the hint on every later
     * full rebuild so the hint does not come back.
     */
    private static boolean closeHint = false;

    private SpecialCalendar sc = null;
    private LunarCalendar lc = null;
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    /**
     * Index in dayNumber of today's cell; it is only set by getWeek, which is why updateDate also
     * checks the shown year and month before highlighting it.
     */
    private int currentFlag = -1; // 用于标记当天
    private String sysDate;

    private String sys_year;
    private String sys_month;
    private String sys_day;

    /**
     * Offset in months from the current month; static so the value set by one arrow press survives
     * to the next broadcast's new provider instance.
     */
    private static int jumpMonth = 0; // 每次切换，增加或减去一个月，默认为0

    // 日历每一行的布局
    private final List<Integer> llResId = Arrays.asList(
            R.id.ll_calendar_row1,
            R.id.ll_calendar_row2,
            R.id.ll_calendar_row3,
            R.id.ll_calendar_row4,
            R.id.ll_calendar_row5,
            R.id.ll_calendar_row6);

    /**
     * One entry per grid cell, in grid order; within each entry the positions are fixed: 0 is the
     * cell container, 1 the backlog marker, 2 the solar day, 3 the lunar day, 4 the shift label,
     * and updateDate reads them by these indexes.
     */
    private final List<List<Integer>> resId = Arrays.asList(
            Arrays.asList(R.id.ll_calendar1, R.id.tv_backlog1, R.id.tv_day1, R.id.tv_lunarDay1, R.id.tv_classes1),
            Arrays.asList(R.id.ll_calendar2, R.id.tv_backlog2, R.id.tv_day2, R.id.tv_lunarDay2, R.id.tv_classes2),
            Arrays.asList(R.id.ll_calendar3, R.id.tv_backlog3, R.id.tv_day3, R.id.tv_lunarDay3, R.id.tv_classes3),
            Arrays.asList(R.id.ll_calendar4, R.id.tv_backlog4, R.id.tv_day4, R.id.tv_lunarDay4, R.id.tv_classes4),
            Arrays.asList(R.id.ll_calendar5, R.id.tv_backlog5, R.id.tv_day5, R.id.tv_lunarDay5, R.id.tv_classes5),
            Arrays.asList(R.id.ll_calendar6, R.id.tv_backlog6, R.id.tv_day6, R.id.tv_lunarDay6, R.id.tv_classes6),
            Arrays.asList(R.id.ll_calendar7, R.id.tv_backlog7, R.id.tv_day7, R.id.tv_lunarDay7, R.id.tv_classes7),
            Arrays.asList(R.id.ll_calendar8, R.id.tv_backlog8, R.id.tv_day8, R.id.tv_lunarDay8, R.id.tv_classes8),
            Arrays.asList(R.id.ll_calendar9, R.id.tv_backlog9, R.id.tv_day9, R.id.tv_lunarDay9, R.id.tv_classes9),
            Arrays.asList(R.id.ll_calendar10, R.id.tv_backlog10, R.id.tv_day10, R.id.tv_lunarDay10, R.id.tv_classes10),
            Arrays.asList(R.id.ll_calendar11, R.id.tv_backlog11, R.id.tv_day11, R.id.tv_lunarDay11, R.id.tv_classes11),
            Arrays.asList(R.id.ll_calendar12, R.id.tv_backlog12, R.id.tv_day12, R.id.tv_lunarDay12, R.id.tv_classes12),
            Arrays.asList(R.id.ll_calendar13, R.id.tv_backlog13, R.id.tv_day13, R.id.tv_lunarDay13, R.id.tv_classes13),
            Arrays.asList(R.id.ll_calendar14, R.id.tv_backlog14, R.id.tv_day14, R.id.tv_lunarDay14, R.id.tv_classes14),
            Arrays.asList(R.id.ll_calendar15, R.id.tv_backlog15, R.id.tv_day15, R.id.tv_lunarDay15, R.id.tv_classes15),
            Arrays.asList(R.id.ll_calendar16, R.id.tv_backlog16, R.id.tv_day16, R.id.tv_lunarDay16, R.id.tv_classes16),
            Arrays.asList(R.id.ll_calendar17, R.id.tv_backlog17, R.id.tv_day17, R.id.tv_lunarDay17, R.id.tv_classes17),
            Arrays.asList(R.id.ll_calendar18, R.id.tv_backlog18, R.id.tv_day18, R.id.tv_lunarDay18, R.id.tv_classes18),
            Arrays.asList(R.id.ll_calendar19, R.id.tv_backlog19, R.id.tv_day19, R.id.tv_lunarDay19, R.id.tv_classes19),
            Arrays.asList(R.id.ll_calendar20, R.id.tv_backlog20, R.id.tv_day20, R.id.tv_lunarDay20, R.id.tv_classes20),
            Arrays.asList(R.id.ll_calendar21, R.id.tv_backlog21, R.id.tv_day21, R.id.tv_lunarDay21, R.id.tv_classes21),
            Arrays.asList(R.id.ll_calendar22, R.id.tv_backlog22, R.id.tv_day22, R.id.tv_lunarDay22, R.id.tv_classes22),
            Arrays.asList(R.id.ll_calendar23, R.id.tv_backlog23, R.id.tv_day23, R.id.tv_lunarDay23, R.id.tv_classes23),
            Arrays.asList(R.id.ll_calendar24, R.id.tv_backlog24, R.id.tv_day24, R.id.tv_lunarDay24, R.id.tv_classes24),
            Arrays.asList(R.id.ll_calendar25, R.id.tv_backlog25, R.id.tv_day25, R.id.tv_lunarDay25, R.id.tv_classes25),
            Arrays.asList(R.id.ll_calendar26, R.id.tv_backlog26, R.id.tv_day26, R.id.tv_lunarDay26, R.id.tv_classes26),
            Arrays.asList(R.id.ll_calendar27, R.id.tv_backlog27, R.id.tv_day27, R.id.tv_lunarDay27, R.id.tv_classes27),
            Arrays.asList(R.id.ll_calendar28, R.id.tv_backlog28, R.id.tv_day28, R.id.tv_lunarDay28, R.id.tv_classes28),
            Arrays.asList(R.id.ll_calendar29, R.id.tv_backlog29, R.id.tv_day29, R.id.tv_lunarDay29, R.id.tv_classes29),
            Arrays.asList(R.id.ll_calendar30, R.id.tv_backlog30, R.id.tv_day30, R.id.tv_lunarDay30, R.id.tv_classes30),
            Arrays.asList(R.id.ll_calendar31, R.id.tv_backlog31, R.id.tv_day31, R.id.tv_lunarDay31, R.id.tv_classes31),
            Arrays.asList(R.id.ll_calendar32, R.id.tv_backlog32, R.id.tv_day32, R.id.tv_lunarDay32, R.id.tv_classes32),
            Arrays.asList(R.id.ll_calendar33, R.id.tv_backlog33, R.id.tv_day33, R.id.tv_lunarDay33, R.id.tv_classes33),
            Arrays.asList(R.id.ll_calendar34, R.id.tv_backlog34, R.id.tv_day34, R.id.tv_lunarDay34, R.id.tv_classes34),
            Arrays.asList(R.id.ll_calendar35, R.id.tv_backlog35, R.id.tv_day35, R.id.tv_lunarDay35, R.id.tv_classes35),
            Arrays.asList(R.id.ll_calendar36, R.id.tv_backlog36, R.id.tv_day36, R.id.tv_lunarDay36, R.id.tv_classes36),
            Arrays.asList(R.id.ll_calendar37, R.id.tv_backlog37, R.id.tv_day37, R.id.tv_lunarDay37, R.id.tv_classes37),
            Arrays.asList(R.id.ll_calendar38, R.id.tv_backlog38, R.id.tv_day38, R.id.tv_lunarDay38, R.id.tv_classes38),
            Arrays.asList(R.id.ll_calendar39, R.id.tv_backlog39, R.id.tv_day39, R.id.tv_lunarDay39, R.id.tv_classes39),
            Arrays.asList(R.id.ll_calendar40, R.id.tv_backlog40, R.id.tv_day40, R.id.tv_lunarDay40, R.id.tv_classes40),
            Arrays.asList(R.id.ll_calendar41, R.id.tv_backlog41, R.id.tv_day41, R.id.tv_lunarDay41, R.id.tv_classes41),
            Arrays.asList(R.id.ll_calendar42, R.id.tv_backlog42, R.id.tv_day42, R.id.tv_lunarDay42, R.id.tv_classes42)
    );


    /**
     * Reads the desc column of PlaceInfo row 1001001, which getBacklogs and getClassesId pass as
     * the mid filter; a fixed default is used when that row is absent. Only the cursor is closed
     * here; the callers close DBManager in their finally blocks.
     */
    private String getDescValue(Context context) {
        String desc;
        Cursor cursor = DBManager.query(context, "SELECT desc FROM PlaceInfo WHERE id = 1001001");
        if (cursor.moveToFirst()) {
            desc = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
        } else {
            desc = "10010101";
        }
        cursor.close();
        return desc;
    }

    // 填充日历网格中每一格的公历和农历日期
    private void getWeek(Context context, int yy, int mm) {

        // Counts the next month's days from 1 as trailing cells are filled.
        int lastDay = 1;
        for (int i = 0; i < dayNumber.length; i++) {
            // Leading cells count back from the previous month's end: with dayOfWeek 3 and
            // lastDaysOfMonth 31, firstShownDay is 29 and cells 0, 1 and 2 get 29, 30 and 31.
            if (i < dayOfWeek) { // 前一个月
                int firstShownDay = lastDaysOfMonth - dayOfWeek + 1;
                String lunarDay = lc.getLunarDate(yy, mm - 1, firstShownDay + i, false);
                dayNumber[i] = (firstShownDay + i) + "." + lunarDay;

            } else if (i < daysOfMonth + dayOfWeek) { // 本月
                // With dayOfWeek 3, cell 3 becomes day 1 and cell 4 becomes day 2.
                String day = String.valueOf(i - dayOfWeek + 1); // 得到的日期
                String lunarDay = lc.getLunarDate(yy, mm, i - dayOfWeek + 1, false);
                dayNumber[i] = (i - dayOfWeek + 1) + "." + lunarDay;
                // 对于当前月才去标记当前日
                if (sys_year.equals(String.valueOf(yy)) && sys_month.equals(String.valueOf(mm))
                        && sys_day.equals(day)) {
                    // 标记当前日
                    currentFlag = i;
                }

            } else { // 下一个月
                String lunarDay = lc.getLunarDate(yy, mm + 1, lastDay, false);
                dayNumber[i] = lastDay + "." + lunarDay;
                lastDay++;
            }
        }
        // 读入所有工作
        readWork(context);
    }

    //用于发广播
    public static void sendRefreshBroadcast(Context context) {
        // The explicit component keeps the broadcast inside this provider. The method is static so
        // the timer task can call it without a provider instance.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, CalendarWidget.class));
        context.sendBroadcast(intent);
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The shared_preferences plugin for Flutter stores its values in this file under keys
        // prefixed with "flutter."; a missing key counts as true.
        SharedPreferences sp = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        boolean monthVisible = sp.getBoolean("flutter.month", true);//能否看到小日历
        // Each rebuild starts from a fresh RemoteViews and ends with a full update, so every view
        // state the widget needs must be set again here.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);
        updateDate(context, widgetView, monthVisible);
        // Checked after updateDate so that this full update keeps the hint hidden once it has been
        // closed.
        if (closeHint) {
            widgetView.setViewVisibility(R.id.ll_hint_c, View.GONE);
        }
        widgetView.setRemoteAdapter(R.id.gv_view, new Intent(context, RefreshService.class));
        widgetView.setOnClickPendingIntent(R.id.tv_open_permission_c, HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("goSet")));
        // A single Intent is reused for all four buttons; each setAction must come before its
        // getBroadcast. All four use request code 0, so only the differing actions keep the
        // PendingIntents apart.
        Intent calendarIntent = new Intent(context, CalendarWidget.class);
        // 关闭按钮
        calendarIntent.setAction(CLOSE_ACTION);
        widgetView.setOnClickPendingIntent(R.id.iv_close_c, PendingIntent.getBroadcast(context, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // 上一个月按钮
        calendarIntent.setAction(LEFT_ACTION);
        widgetView.setOnClickPendingIntent(R.id.iv_left, PendingIntent.getBroadcast(context, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // 下一个月按钮
        calendarIntent.setAction(RIGHT_ACTION);
        widgetView.setOnClickPendingIntent(R.id.iv_right, PendingIntent.getBroadcast(context, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // “回到今天”按钮
        calendarIntent.setAction(TODAY_ACTION);
        widgetView.setOnClickPendingIntent(R.id.iv_today, PendingIntent.getBroadcast(context, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // A full update replaces the widget's whole layout with widgetView.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    //设置小部件顶部的年月
    public void addTextToTopTextView(Context context, String year, String month) {
        // Pushes the header to all instances of this provider at once through a separate partial
        // RemoteViews; updateWidget's later full update carries the grid.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, CalendarWidget.class);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);
        widgetView.setTextViewText(R.id.tv_year, year);
        widgetView.setTextViewText(R.id.tv_month, month);
        // sysDate is split into year and unpadded month, so a shown month of 3 matches "3". The
        // today button is hidden only when the current month is on screen.
        if (year.equals(sysDate.split("-")[0]) && month.equals(sysDate.split("-")[1])) {
            widgetView.setViewVisibility(R.id.iv_today, View.GONE);
        } else {
            widgetView.setViewVisibility(R.id.iv_today, View.VISIBLE);
        }
        appWidgetManager.updateAppWidget(widgetComponent, widgetView);
    }


    /**
     * Requires sc to be created first, which updateDate does; lastDaysOfMonth is read for mm - 1
     * so getWeek can number the leading cells.
     */
    public void getCalendar(Context context, int yy, int mm) {
        boolean isLeapyear = sc.isLeapYear(yy); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, mm); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(yy, mm); // 某月第一天为星期几
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, mm - 1); // 上一个月的总天数

        getWeek(context, yy, mm);
    }

    /**
     * 初始化当前的年月日
     */
    public void initDate() {
        // Must run before getCalendar and addTextToTopTextView, because both read sysDate and the
        // sys_* fields set here.
        Date date = new Date(System.currentTimeMillis());
        sysDate = sdf.format(date);  // 当期日期
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];
    }

    //获取某天的待办事项
    public List<String> getBacklogs(Context context, String date) {
        // Returns every backlog for the current mid whose date column contains the given string,
        // since LIKE is wrapped in % on both sides. An SQLException gives whatever was collected
        // so far, and the database is closed in every case.
        List<String> backlogList = new ArrayList<>();
        try {
            String[] args = {getDescValue(context), "%" + date + "%"};
            Cursor c = DBManager.query(context, "SELECT backlog FROM MemberBacklog WHERE mid = ? AND date LIKE ?", args);
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        backlogList.add(c.getString(0));
                    }
                }
            } catch (Throwable e) {
                // On any failure while reading, the cursor is closed first, any close error is
                // attached as suppressed, and the original error is rethrown.
                try {
                    c.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }

            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBManager.close(context);
        }
        return backlogList;
    }

    //获取某天的班次
    public long getClassesId(Context context, String date) {
        // -1 means no shift for that date; when several rows match, the loop keeps the last one
        // read.
        long classesId = -1L;
        try {

            String[] args = {getDescValue(context), "%" + date + "%"};
            Cursor c = DBManager.query(context, "SELECT class_id FROM MemberEvent WHERE mid = ? AND date LIKE ?", args);
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        classesId = c.getLong(0);
                    }
                }
            } catch (Throwable e) {
                try {
                    c.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBManager.close(context);
        }
        return classesId;
    }

    /**
     * 当桌面小部件尺寸发生变化时，调用此方法
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize triggers a full refresh of all instances, which also re-arms the delayed
        // refresh.
        updateCalendar(context);
    }

    /**
     * 当小控件被删除时调用此方法
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The timer is shared, so removing any one widget instance stops the delayed refreshes for
        // all of them until onUpdate creates a new timer; updateCalendar returns early while the
        // timer is null.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 接收上下文和内容信息，接收系统发送或者应用程序内自己发送的广播事件，
     * 根据广播事件的action进行处理，切换月份、回到今天、关闭提示，其余事件刷新日历
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //授权检测
        if (!AuthorityManagement.detectionAuthorization(context)) {
            // When the authorization check fails, the whole process exits before any broadcast is
            // handled.
            System.out.println("receive event but not auth exit " + context.getPackageName());
            System.exit(0);
            return;
        }
        //初始化通知插件
        try {
            // A failure to initialize the notifications plugin is printed and ignored, so widget
            // handling still goes on.
            AwesomeNotificationsFlutterExtension.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before the action switch, so the standard widget callbacks such as onUpdate and
        // onDeleted are dispatched first.
        super.onReceive(context, intent);
        String action = intent.getAction();
        switch (action) {
            case LEFT_ACTION:
                // Only the offset changes here; updateDate turns it into a real year and month.
                jumpMonth--;
                updateCalendar(context);
                break;
            case RIGHT_ACTION:
                jumpMonth++;
                updateCalendar(context);
                break;
            case TODAY_ACTION:
                jumpMonth = 0;
                updateCalendar(context);
                break;
            case CLOSE_ACTION://关闭提示
                // partiallyUpdateAppWidget changes only the hint's visibility, which leaves the
                // rest of every instance's layout as it is.
                closeHint = true;
                AppWidgetManager appManager = AppWidgetManager.getInstance(context);
                ComponentName widgetCom = new ComponentName(context, CalendarWidget.class);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);
                views.setViewVisibility(R.id.ll_hint_c, View.GONE);
                appManager.partiallyUpdateAppWidget(appManager.getAppWidgetIds(widgetCom), views);
                break;
            default:
                updateCalendar(context);
                break;
        }
    }

    /**
     * 重新创建定时器并更新每一个小部件
     *
     * @param context          Context
     * @param appWidgetManager AppWidgetManager
     * @param appWidgetIds     int[]
     * @param widgetData       SharedPreferences
     */
    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds, @NotNull SharedPreferences widgetData) {
        // Recreates the timer after onDeleted nulled it, so updateCalendar schedules refreshes
        // again; onUpdate does not schedule a refresh itself.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public void readWork(Context context) {
        // Only shifts with is_show = 1 are loaded; the column order fixes the list layout stored
        // in works.
        Cursor c = DBManager.query(context, "select id,name,color,start_time,end_time from Work where is_show=1");
        // With no rows, works is left as it was, not cleared.
        if (c.getCount() == 0) {
            c.close();
            DBManager.close(context);
            return;
        }
        // Cleared before refilling so that shifts no longer shown do not stay in the map.
        works.clear();
        while (c.moveToNext()) {
            List<String> ls = new ArrayList<>();
            ls.add(c.getString(1));
            ls.add(c.getString(2));
            ls.add(c.getString(3));
            ls.add(c.getString(4));
            works.put(c.getLong(0), ls);
        }
        c.close();
        DBManager.close(context);
    }

    //更新小部件
    public void updateCalendar(Context context) {
        // A null timer means onDeleted has run, so nothing is refreshed or rescheduled.
        if (refreshTimer == null) {
            return;//已经被删除掉了
        }
        // Each refresh schedules a refresh broadcast 10 seconds later, in place of the one still
        // pending. That broadcast lands in the default branch of onReceive, which calls this
        // again, so refreshing repeats for as long as refreshTimer is not null.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        // The task is assigned inside the call so the next updateCalendar can cancel it; the task
        // runs on the timer's thread and keeps the context it was given.
        refreshTimer.schedule(refreshTask = new TimerTask() {
            @Override
            public void run() {
                sendRefreshBroadcast(context);
            }
        }, 10 * 1000);
        // Rebuilds every placed instance of this provider, not only the one that sent the
        // broadcast.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, CalendarWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    //更新小部件显示日期
    public void updateDate(Context context, RemoteViews remoteViews, boolean monthVisible) {
        //初始化当前日历
        initDate();
        sc = new SpecialCalendar();
        lc = new LunarCalendar();
        //根据jumpMonth算出要显示的年月，月份为1~12
        int month = Integer.parseInt(sysDate.split("-")[1]) + jumpMonth;
        int year;
        if (month > 0) {
            if ((month % 12) == 0) {//整除12时为某年的12月
                year = Integer.parseInt(sysDate.split("-")[0]) + month / 12 - 1;
                month = 12;
            } else {
                year = Integer.parseInt(sysDate.split("-")[0]) + month / 12;
                month = month % 12;
            }
        } else {//往前跳到了往年
            year = Integer.parseInt(sysDate.split("-")[0]) - 1 + month / 12;
            month = 12 + month % 12;
        }
        // Unpadded strings, as compared with the sys_* fields and passed to the header.
        String _year = String.valueOf(year);
        String _month = String.valueOf(month);
        //更新年月信息
        addTextToTopTextView(context, _year, _month);
        //获取要显示的日历信息
        getCalendar(context, year, month);
        // One flag per grid row (i / 7); a row stays visible only if it holds at least one day of
        // the shown month.
        boolean[] isHaveNum = new boolean[6];
        //更新gridview中的日历信息
        for (int i = 0; i < dayNumber.length; i++) {
            String d = dayNumber[i].split("\\.")[0];
            String dv = dayNumber[i].split("\\.")[1];
            // Lunar text of one or two characters is stacked vertically: replacing the empty
            // string inserts a newline around every character, and trim drops the outer ones, so
            // "ab" becomes "a\nb".
            if (dv.length() <= 2) {
                dv = dv.replace("", "\n").trim();
            }
            // Adjacent-month cells stay hidden, while current-month cells are made visible again a
            // few lines below.
            if (!monthVisible) {
                remoteViews.setViewVisibility(resId.get(i).get(0), View.INVISIBLE);
            }
            remoteViews.setTextViewText(resId.get(i).get(2), d);
            remoteViews.setTextViewText(resId.get(i).get(3), dv);
            // Every cell starts gray, and only cells of the shown month are turned black just
            // below.
            remoteViews.setTextColor(resId.get(i).get(2), Color.GRAY);//所有背景字体变成灰色的
            if (i < daysOfMonth + dayOfWeek && i >= dayOfWeek) {//对于这行有日期才显示（仅针对本月）
                remoteViews.setViewVisibility(resId.get(i).get(0), View.VISIBLE);
                remoteViews.setTextColor(resId.get(i).get(2), Color.BLACK);//有效日期显示变黑
                isHaveNum[i / 7] = true;
            }
            // currentFlag alone is not enough, because it can still hold an index from an earlier
            // month; the month and year check limits the highlight to the current month.
            if (currentFlag == i && sys_month.equals(_month) && sys_year.equals(_year)) {//当前天用另一张背景图显示
                remoteViews.setInt(resId.get(i).get(0), "setBackgroundResource", R.drawable.today_shape);
            } else {//恢复背景
                remoteViews.setInt(resId.get(i).get(0), "setBackgroundResource", R.drawable.calendar_shape);
            }
            //取得月份和日期
            int _d = Integer.parseInt(d);
            // The lookup date is built as a zero-padded year-MM-dd string. For month 9, m is "09",
            // nM is 10 and fM is "08".
            d = _d < 10 ? "0" + d : d;
            Object m = Integer.parseInt(_month) >= 10 ? _month : "0" + _month;
            Object nM = Integer.parseInt(_month) + 1 >= 10 ? (Integer.parseInt(_month) + 1) : "0" + (Integer.parseInt(_month) + 1);
            Object fM = Integer.parseInt(_month) - 1 >= 10 ? (Integer.parseInt(_month) - 1) : "0" + (Integer.parseInt(_month) - 1);
            String dateYear = _year;
            // Leading and trailing cells belong to the neighbouring months. Month 1 would give fM
            // "00" and month 12 would give nM 13, so those cases are set to December of the
            // previous year and January of the next year.
            if (i < dayOfWeek) {
                m = fM;
                if (month == 1) {//上一个月是去年的12月
                    m = "12";
                    dateYear = String.valueOf(year - 1);
                }
            } else if (i >= daysOfMonth + dayOfWeek) {
                m = nM;
                if (month == 12) {//下一个月是明年的1月
                    m = "01";
                    dateYear = String.valueOf(year + 1);
                }
            }
            //设置代办事件
            if (getBacklogs(context, dateYear + "-" + m + "-" + d).size() > 0) {
                remoteViews.setInt(resId.get(i).get(1), "setBackgroundResource", R.drawable.backlog_shape);
            } else {//要给显示的背景清零
                // Resource id 0 clears the marker left over from an earlier rebuild.
                remoteViews.setInt(resId.get(i).get(1), "setBackgroundResource", 0);
            }
            //找到班次
            long classEventId = getClassesId(context, dateYear + "-" + m + "-" + d);
            // A missing shift, an empty works map, or an id that is not among the shown shifts all
            // blank the label and clear its color.
            if (classEventId == -1||works.size()<=0||works.get(classEventId)==null) {
                remoteViews.setTextViewText(resId.get(i).get(4), "");
                //设置背景颜色
                remoteViews.setInt(resId.get(i).get(4), "setBackgroundColor", 0);
            } else {
                List<String> workInfo = works.get(classEventId);
                //设置班次
                remoteViews.setTextViewText(resId.get(i).get(4), workInfo.get(0));
                //设置背景颜色
                remoteViews.setInt(resId.get(i).get(4), "setBackgroundColor", (int) Long.parseLong(works.get(classEventId).get(1)));
            }
        }
        //更新gridview隐藏行
        for (int i = 0; i < isHaveNum.length; i++) {
            if (!isHaveNum[i]) {
                remoteViews.setViewVisibility(llResId.get(i), View.GONE);
            } else {
                remoteViews.setViewVisibility(llResId.get(i), View.VISIBLE);
            }
        }
    }
}

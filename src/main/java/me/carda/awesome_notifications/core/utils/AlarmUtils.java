/*
 * Reads alarm, shift, event and pay-day rows from a local SQLite database, works out when each
 * alarm should next fire, and schedules it as a one-shot notification through the
 * AwesomeNotifications instance held on AwesomeNotificationsPlugin. The get methods each open a
 * DBHelper connection, check the table with isTableExist, map rows to models and close the
 * database. setAlarm and setCommonAlarm take those lists and, for each shown alarm, cancel the
 * notification saved under its previous id, call scheduleAlarm for a future time, and write the
 * new id and time back with editAlarm or editCommonAlarm. Stored time strings are parsed and
 * written with the shared dateFormat pattern. The map from getWork is read first: getMemberEvent
 * filters with it and setAlarm looks up shift names in it.
 */
package me.carda.awesome_notifications.core.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import me.carda.awesome_notifications.AwesomeNotificationsFlutterExtension;
import me.carda.awesome_notifications.AwesomeNotificationsPlugin;
import me.carda.awesome_notifications.core.AwesomeNotifications;
import me.carda.awesome_notifications.core.completion_handlers.NotificationThreadCompletionHandler;
import me.carda.awesome_notifications.core.exceptions.AwesomeNotificationsException;
import me.carda.awesome_notifications.core.logs.Logger;
import me.carda.awesome_notifications.core.models.NotificationModel;

public class AlarmUtils {

    // 时间格式化器
    @SuppressLint("ConstantLocale")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Formats only hour and minute, for example 07:05.
     */
    @SuppressLint("ConstantLocale")
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    // 删除闹钟
    public static void deleteAlarm(Context context, Integer alarmId) throws AwesomeNotificationsException {
        try {
            // When no shared instance exists yet, the extension is initialized and a new instance
            // is built from the given context and stored on the plugin, so later calls in this
            // class reuse it.
            if (AwesomeNotificationsPlugin.awesomeNotifications == null) {
                AwesomeNotificationsFlutterExtension.initialize();
                AwesomeNotificationsPlugin.awesomeNotifications = new AwesomeNotifications(context);
            }
            // The returned flag tells whether a notification under that id existed; it only feeds
            // the debug log below.
            boolean wasDeleted = AwesomeNotificationsPlugin.awesomeNotifications.cancelNotification(alarmId);

            if(AwesomeNotifications.debug){
                String logMessage = wasDeleted
                        ? "Notification "+alarmId+" cancelled"
                        : "Notification "+alarmId+" was not found";
                Logger.d("AlarmUtil", logMessage);
            }
            AwesomeNotificationsPlugin.awesomeNotifications.cancelNotification(alarmId);
        } catch (AwesomeNotificationsException e) {
            // Cancellation errors are printed and swallowed, so callers such as setAlarm go on to
            // schedule the new alarm even when the old one could not be cancelled.
            e.printStackTrace();
        }
    }

    /**
     * Unlike deleteAlarm, this does not create the shared instance, so one must already be set on
     * the plugin.
     */
    public static void deleteAllAlarm() throws AwesomeNotificationsException {
        AwesomeNotificationsPlugin.awesomeNotifications.cancelAllNotifications();
    }

    /**
     * Rewrites the Alarm row with the item's id so alarm_id holds the notification id just used
     * and time holds the firing time.
     */
    public static void editAlarm(Context context, Alarm item, int notificationId, long milliseconds){
        SQLiteDatabase database = new DBHelper(context,4).getWritableDatabase();
        if(isTableExist(database,"Alarm")){
            try{
                ContentValues cv = new ContentValues();
                cv.put("id", item.getId());
                cv.put("alarm_id", notificationId);
                // A milliseconds of 0 means nothing was scheduled. The stored time is then moved
                // back one day, so a time on the 10th at 07:00 becomes the 9th at 07:00. An
                // unparseable time is kept unchanged.
                if(milliseconds == 0){
                    try{
                        String timeString = item.getTime();
                        Date date = AlarmUtils.dateFormat.parse(timeString);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        c.add(Calendar.DAY_OF_YEAR, -1);
                        cv.put("time", AlarmUtils.dateFormat.format(c.getTime()));
                    }catch (ParseException e){
                        e.printStackTrace();
                        cv.put("time", item.getTime());
                    }
                }else{
                    cv.put("time", dateFormat.format(new Date(milliseconds)));
                }
                cv.put("work", item.getWork());
                cv.put("is_show", item.getIsShow());
                cv.put("label", item.getLabel());
                cv.put("dayIndex", item.getDayIndex());
                cv.put("audio", item.getAudio());
                // An autoCloseSecond of 0 is stored as SQL NULL rather than 0.
                cv.put("autoCloseSecond", item.getAutoCloseSecond() == 0 ? null : item.getAutoCloseSecond());
                // Only the row whose id matches is changed; if none matches, no row is inserted.
                database.update("Alarm", cv, "id = ?", new String[]{String.valueOf(item.getId())});
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Reached whether or not the table exists or the update failed, because exceptions inside
        // are caught, so the connection is always closed.
        database.close();
    }

    /**
     * Same steps as editAlarm for the CommonAlarm table, with common_alarm_id taking the
     * notification id and cycle stored in place of work and dayIndex.
     */
    public static void editCommonAlarm(Context context, CommonAlarm item, int notificationId, long milliseconds){
        SQLiteDatabase database = new DBHelper(context,4).getWritableDatabase();
        if(isTableExist(database,"CommonAlarm")){
            try{
                ContentValues cv = new ContentValues();
                cv.put("id", item.getId());
                cv.put("common_alarm_id", notificationId);
                if(milliseconds == 0){
                    try{
                        String timeString = item.getTime();
                        Date date = AlarmUtils.dateFormat.parse(timeString);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        c.add(Calendar.DAY_OF_YEAR, -1);
                        cv.put("time", AlarmUtils.dateFormat.format(c.getTime()));
                    }catch (ParseException e){
                        e.printStackTrace();
                        cv.put("time", item.getTime());
                    }
                }else{
                    cv.put("time", dateFormat.format(new Date(milliseconds)));
                }
                cv.put("cycle", item.getCycle());
                cv.put("is_show", item.getIsShow());
                cv.put("label", item.getLabel());
                cv.put("audio", item.getAudio());
                cv.put("autoCloseSecond", item.getAutoCloseSecond() == 0 ? null : item.getAutoCloseSecond());
                database.update("CommonAlarm", cv, "id = ?", new String[]{String.valueOf(item.getId())});
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        database.close();
    }

    /**
     * 查询排班闹钟表
     */
    @SuppressLint("Range")
    public static List<Alarm> getScheduleAlarm(Context context){
        // Returns an empty list when the table is missing. If the query fails partway, the rows
        // already read stay in the list.
        List<Alarm> alarmList = new ArrayList<>();
        SQLiteDatabase database = new DBHelper(context,4).getReadableDatabase();
        if(isTableExist(database,"Alarm")){
            try{
                // Every row is returned, including those with is_show 0; setAlarm is what skips
                // them.
                Cursor cursor = database.rawQuery("select * from Alarm", null);
                while(cursor.moveToNext()){
                    Alarm model = new Alarm();
                    model.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    model.setAlarmId(cursor.getLong(cursor.getColumnIndex("alarm_id")));
                    model.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    model.setIsShow(cursor.getInt(cursor.getColumnIndex("is_show")));
                    model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    model.setWork(cursor.getString(cursor.getColumnIndex("work")));
                    model.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                    model.setDayIndex(cursor.getInt(cursor.getColumnIndex("dayIndex")));
                    model.setAutoCloseSecond(cursor.getInt(cursor.getColumnIndex("autoCloseSecond")));
                    alarmList.add(model);
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        database.close();
        return alarmList;
    }

    /**
     * 查询普通闹钟表
     */
    @SuppressLint("Range")
    public static List<CommonAlarm> getCommonScheduleAlarm(Context context){
        // Returns every CommonAlarm row, shown or not, or an empty list when the table is missing.
        List<CommonAlarm> alarmList = new ArrayList<>();
        SQLiteDatabase database = new DBHelper(context,4).getReadableDatabase();
        if(isTableExist(database,"CommonAlarm")){
            try{
                Cursor cursor = database.rawQuery("select * from CommonAlarm", null);
                while(cursor.moveToNext()){
                    CommonAlarm model = new CommonAlarm();
                    model.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    model.setCommonAlarmId(cursor.getLong(cursor.getColumnIndex("common_alarm_id")));
                    model.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    model.setCycle(cursor.getString(cursor.getColumnIndex("cycle")));
                    model.setIsShow(cursor.getInt(cursor.getColumnIndex("is_show")));
                    model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    model.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                    model.setAutoCloseSecond(cursor.getInt(cursor.getColumnIndex("autoCloseSecond")));
                    alarmList.add(model);
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        database.close();
        return alarmList;
    }

    /**
     * 查询工作表
     */
    @SuppressLint("Range")
    public static Map<String, Work> getWork(Context context) {
        // Keys are row ids as decimal strings, so a Long class id is looked up with
        // String.valueOf, as getMemberEvent and setAlarm do. A repeated id keeps the row read
        // last.
        Map<String, Work> map = new HashMap<>();
        SQLiteDatabase database = new DBHelper(context,4).getReadableDatabase();
        if(isTableExist(database,"Work")){
            try{
                Cursor cursor = database.rawQuery("select * from Work", null);
                while(cursor.moveToNext()){
                    Work model = new Work();
                    model.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setIsShow(cursor.getInt(cursor.getColumnIndex("is_show")));
                    model.setColor(cursor.getString(cursor.getColumnIndex("color")));
                    model.setCompensation(cursor.getDouble(cursor.getColumnIndex("compensation")));
                    model.setIsHourlyWage(cursor.getInt(cursor.getColumnIndex("isHourlyWage")));
                    model.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                    model.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
                    map.put(String.valueOf(model.getId()), model);
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        database.close();
        return map;
    }

    /**
     * 查询日程表
     */
    @SuppressLint("Range")
    public static List<MemberEvent> getMemberEvent(Context context, Map<String, Work> map){
        List<MemberEvent> alarmList = new ArrayList<>();
        SQLiteDatabase database = new DBHelper(context,4).getReadableDatabase();
        if(isTableExist(database,"MemberEvent")){
            try{
                Cursor cursor = database.rawQuery("select * from MemberEvent", null);
                while(cursor.moveToNext()){
                    MemberEvent model = new MemberEvent();
                    model.setMid(cursor.getLong(cursor.getColumnIndex("mid")));
                    model.setClassId(cursor.getLong(cursor.getColumnIndex("class_id")));
                    model.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    model.setIsShow(cursor.getInt(cursor.getColumnIndex("is_show")));
                    // Only shown events whose class_id is a key in the given map are kept, so
                    // setAlarm can look up each kept event's shift name without a miss.
                    if(model.getIsShow() == 1 && map.containsKey(String.valueOf(model.getClassId()))){
                        alarmList.add(model);
                    }
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        database.close();
        return alarmList;
    }

    /**
     * 查询发工资日表
     */
    @SuppressLint("Range")
    public static List<PayDay> getPayDays(Context context){
        // Rows come in query order with no sorting. setCommonAlarm takes the first future pay day
        // in this order, so the order decides which pay day fires.
        List<PayDay> alarmList = new ArrayList<>();
        SQLiteDatabase database = new DBHelper(context,4).getReadableDatabase();
        if(isTableExist(database,"PayDay")){
            try{
                Cursor cursor = database.rawQuery("select * from PayDay", null);
                while(cursor.moveToNext()){
                    PayDay model = new PayDay();
                    model.setMid(cursor.getLong(cursor.getColumnIndex("mid")));
                    model.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    alarmList.add(model);
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        database.close();
        return alarmList;
    }

    /**
     * 查询表是否存在
     * @param database 数据库
     * @param tableName 表名
     */
    public static boolean isTableExist(SQLiteDatabase database, String tableName) {
        Cursor cursor = null;
        try {
            // 查询系统表，判断表是否存在
            cursor = database.query("sqlite_master",
                    new String[]{"name"},
                    "type=? and name=?",
                    new String[]{"table", tableName},
                    null, null, null);

            // moveToFirst is true only when sqlite_master lists an object of type table with
            // exactly this name, so views and indexes of that name don't count.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            // A failed lookup is logged and reported as a missing table, so callers skip that
            // table and return empty results.
            Log.e("AlarmUtils", "isTableExist error: " + e.getMessage());
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 取前一个时间的年月日和后一个时间的时分秒毫秒合并,返回为Calendar
     * @param date1Str 日期+时间字符串
     * @param time2Str 取其时分秒的日期+时间字符串
     * @return 合并后的Calendar
     */
    public static Calendar mergeToCalendar(String date1Str, String time2Str) {
        try {
            // 解析第一个时间
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(Objects.requireNonNull(dateFormat.parse(date1Str)));

            // 解析第二个时间
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(Objects.requireNonNull(dateFormat.parse(time2Str)));

            // 提取time2的时分秒
            int hour = calendar2.get(Calendar.HOUR_OF_DAY);
            int minute = calendar2.get(Calendar.MINUTE);
            int second = calendar2.get(Calendar.SECOND);
            int millis = calendar2.get(Calendar.MILLISECOND);

            // 用time2的时分秒替换time1的对应字段
            calendar1.set(Calendar.HOUR_OF_DAY, hour);
            calendar1.set(Calendar.MINUTE, minute);
            calendar1.set(Calendar.SECOND, second);
            calendar1.set(Calendar.MILLISECOND, millis);

            return calendar1;
        } catch (ParseException e) {
            e.printStackTrace();
            // Returns null when either string fails to parse; setAlarm checks for null before
            // using the result.
            return null;
        }
    }

    /**
     * 字符转Date
     * @param dateStr 字符串日期+时间
     * @return 返回Date
     */
    public static Date parseToDate(String dateStr) {
        try {
            // Returns null instead of throwing when the string does not match dateFormat.
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 定时任务
     * @param alarmTime 触发时间
     * @param label 标签
     */
    public static void scheduleAlarm(Context context, int type, int notificationId, Date alarmTime, String label, String audio, Object autoCloseSecond) throws AwesomeNotificationsException {
        // Builds the nested map that NotificationModel.fromMap is given below: content, schedule
        // and actionButtons at the root.
        Map<String, Object> content = new HashMap<String, Object>(){
            {
                put("id", notificationId);
                put("channelKey","alarm_notif");
                put("title","排班表");
                put("body","闹钟响了！！！");
                put("summary", "闹钟");
                put("showWhen", true);
                put("icon", null);
                put("payload", new HashMap<String, Object>(){
                    {
                        // Payload values are all strings. type and alarmId are joined with an
                        // empty string, and a null autoCloseSecond becomes an empty string.
                        put("type", ""+type);
                        put("alarmId", ""+notificationId);
                        put("content", label);
                        put("audio", audio);
                        put("autoCloseSecond", autoCloseSecond != null ? autoCloseSecond.toString() : "");
                    }
                });
                put("largeIcon", null);
                put("bigPicture", null);
                put("customSound", null);
                put("autoDismissible", true);
                put("privacy", null);
                put("category", "Alarm");
                put("actionType", "Default");
                // 4294967295L is 0xFFFFFFFF, an ARGB color with every channel at 255, which is
                // opaque white.
                put("color", 4294967295L);
                put("backgroundColor", null);
                put("wakeUpScreen", true);
                put("fullScreenIntent", true);
                put("criticalAlert", true);
                put("roundedLargeIcon", false);
                put("roundedBigPicture", false);
                put("createdSource", null);
                put("createdLifeCycle", null);
                put("displayedLifeCycle", null);
                put("createdDate", null);
                put("displayedDate", null);
                put("hideLargeIconOnExpand", false);
                put("progress", null);
                put("ticker", "ticker");
                put("locked", false);
                put("notificationLayout", "Default");
                put("displayOnForeground", false);
                put("displayOnBackground", false);
            }
        };
        // The firing time is split into fields in the device's default time zone, the same zone
        // sent as timeZone, so the wall-clock time is kept.
        Calendar c = Calendar.getInstance();
        c.setTime(alarmTime);
        Map<String, Object> schedule = new HashMap<String, Object>(){
            {
                put("timeZone", TimeZone.getDefault().getID()); // 时区
                put("allowWhileIdle", true); // 允许在空闲状态触发
                put("repeats", false); // 不重复
                put("preciseAlarm", true); // 精准闹钟 ALARM
                put("era", null);
                put("year", c.get(Calendar.YEAR));
                // Calendar.MONTH counts from 0, so 1 is added to send January as 1.
                put("month", c.get(Calendar.MONTH) + 1);
                put("day", c.get(Calendar.DAY_OF_MONTH));
                put("hour", c.get(Calendar.HOUR_OF_DAY));
                put("minute", c.get(Calendar.MINUTE));
                // Milliseconds are not sent, so the schedule resolves only to the second.
                put("second", c.get(Calendar.SECOND));
                put("weekday", null);
                put("weekOfMonth", null);
                put("weekOfYear", null);
            }
        };
        Map<String, Object> rootMap = new HashMap<String, Object>(){
            {
                put("content", content);
                put("schedule", schedule);
                put("actionButtons", null);
            }
        };
        // createNotification is passed a completion handler that does nothing with its result.
        // awesomeNotifications is expected to be set already; setAlarm and setCommonAlarm call
        // deleteAlarm first, which creates it when missing.
        NotificationModel model = new NotificationModel().fromMap(rootMap);
        AwesomeNotificationsPlugin.awesomeNotifications.createNotification(model, new NotificationThreadCompletionHandler() {
            @Override
            public void handle(boolean success, AwesomeNotificationsException exception) {

            }
        });
        // When a method channel is attached, the Dart side is told through updateAlarm. Without
        // one, the notification is still scheduled.
        if(AwesomeNotificationsPlugin.pluginChannel != null){
            AwesomeNotificationsPlugin.pluginChannel.invokeMethod("updateAlarm", new HashMap<String, Object>(){
                {
                    put("updateAlarm", true);
                }
            });
        }
    }

    /**
     * 排班闹钟
     * @param context 应用上下文
     * @param scheduleAlarmList 排班闹钟表列表
     * @param allMemberEventMap 所有日程事件列表
     * @param work 班次列表
     * @throws AwesomeNotificationsException 通知异常
     */
    public static void setAlarm(Context context, List<Alarm> scheduleAlarmList, List<MemberEvent> allMemberEventMap, Map<String, Work> work) throws AwesomeNotificationsException {
        for(int i = 0; i < scheduleAlarmList.size(); i++){
            // Rows with is_show 0 are skipped entirely: their earlier notification is not
            // cancelled and the row is not rewritten.
            if(scheduleAlarmList.get(i).getIsShow() == 0){
                continue;
            }
            // 获取当前的排班闹钟可选班次
            Type type = new TypeToken<List<Long>>(){}.getType();
            // The work column holds a JSON array of Work ids, for example [3,5], which Gson parses
            // into Longs.
            List<Long> list = new Gson().fromJson(scheduleAlarmList.get(i).getWork(), type);

            // maxTime ends as the soonest future match. A value of 0 means nothing has been found
            // yet. The first match sets it, and a later match replaces it only when sooner.
            // content holds that match's shift name.
            long maxTime = 0;
            String content = "";
            for(int j = 0; j < list.size(); j++){
                for(int k = 0; k < allMemberEventMap.size(); k++){
                    // Each event's date is joined with the alarm's clock time. An event counts
                    // only if its class is one of the alarm's shifts and the joined time is still
                    // ahead. For example, with work [3,5], an event of class 3 tomorrow counts,
                    // but an event of class 5 earlier today does not.
                    Calendar calendar = mergeToCalendar(allMemberEventMap.get(k).getDate(), scheduleAlarmList.get(i).getTime());
                    // list.get(j) is unboxed here, so class ids are compared by value.
                    if(allMemberEventMap.get(k).getClassId() == list.get(j) && calendar != null && (calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis()) > 0){
                        long curTime = calendar.getTimeInMillis();
                        if(maxTime == 0){
                            // The lookup cannot miss for events from getMemberEvent, since it kept
                            // only classes present in the map and the class matched list.get(j).
                            content = Objects.requireNonNull(work.get(String.valueOf(list.get(j)))).getName();
                            maxTime = curTime;
                        }else if(maxTime > curTime){
                            content = Objects.requireNonNull(work.get(String.valueOf(list.get(j)))).getName();
                            maxTime = curTime;
                        }
                    }
                }
            }
            // The notification saved under the row's alarm_id is cancelled before a new one is
            // set, so recomputing does not leave two pending.
            deleteAlarm(context, (int) scheduleAlarmList.get(i).getAlarmId());

            if(allMemberEventMap.isEmpty()){
                // With no events at all, the stored time keeps only its hour and minute on a fixed
                // placeholder date, 1991-01-01 (Date counts years from 1900 and months from 0).
                Date date = parseToDate(scheduleAlarmList.get(i).getTime());
                scheduleAlarmList.get(i).setTime(dateFormat.format(new Date(1991 - 1900, 0, 1, date.getHours(), date.getMinutes())));
            }
            // The id is the time in whole minutes, so alarms a minute apart differ. For example,
            // 1,700,000,000,000 ms gives 28,333,333, below the common alarms' ids. A maxTime of 0
            // gives id 0 and schedules nothing. The same id is saved into the row by editAlarm, so
            // the next pass can cancel it.
            int notification_id = (int) (maxTime / 60000L);
            Date date = new Date();
            date.setTime(maxTime);
            if(maxTime != 0) scheduleAlarm(context, 1, notification_id, date, scheduleAlarmList.get(i).getLabel()+"#"+content, scheduleAlarmList.get(i).getAudio(), scheduleAlarmList.get(i).getAutoCloseSecond());
            // editAlarm runs even when nothing was scheduled. With maxTime 0 it saves alarm_id 0
            // and the stored time shifted back one day.
            editAlarm(context, scheduleAlarmList.get(i), notification_id, maxTime);
        }
    }

    /**
     * 普通闹钟
     * @param context 应用上下文
     * @param commonScheduleAlarmList 普通闹钟表列表
     * @param allPayDayList 发工资日表列表
     */
    public static void setCommonAlarm(Context context, List<CommonAlarm> commonScheduleAlarmList, List<PayDay> allPayDayList) {
        for (int i = 0; i < commonScheduleAlarmList.size(); i++) {
            CommonAlarm item = commonScheduleAlarmList.get(i);
            if(item.getIsShow() == 0){
                continue;
            }
            try{
                // 事件时间字符转Date
                String cycleType = item.getCycle().split("#")[0];
                Date alarmDate = dateFormat.parse(item.getTime());
                // 获取下一个有效时间
                long timeInMillis = 0;
                Date now;
                // 获取当前时间并加1分钟
                Calendar c = Calendar.getInstance();
                // Because now is a minute ahead, a time less than a minute away counts as passed
                // and is not scheduled.
                c.add(Calendar.MINUTE, 1);
                // 设置now为1分钟后时间
                now = c.getTime();
                Date next = alarmDate;
                Calendar calAlarmDate = Calendar.getInstance();
                calAlarmDate.setTime(alarmDate);
                // A one-time alarm fires at its stored time if that is still ahead. Otherwise it
                // is turned off, and editCommonAlarm then saves is_show 0.
                if(cycleType.startsWith("1")){ // 只响一次
                    if(alarmDate.after(now)){
                        timeInMillis = next.getTime();
                    }else{
                        item.setIsShow(0);
                    }

                }else if(cycleType.startsWith("2")){ // 每天重复
                    // A daily alarm whose time has passed moves forward a day at a time until it is
                    // ahead, however old the stored time is.
                    while(!next.after(now)){
                        calAlarmDate.add(Calendar.DATE, 1);
                        next = calAlarmDate.getTime();
                    }
                    if(next.after(now)){
                        timeInMillis = next.getTime();
                    }

                }else if(cycleType.startsWith("3")){ // 每周指定日重复
                    String[] weekday = item.getCycle().split("#")[1].split(",");
                    List<Integer> weekdayList = new ArrayList<>();
                    for (String s : weekday) {
                        weekdayList.add(Integer.parseInt(s));
                    }
                    Collections.sort(weekdayList);
                    int curWeekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    // When the stored time is still ahead, it is used as is, even if its weekday
                    // is not in the list.
                    if(!alarmDate.after(now)){ // 当前时间超过了设定的时间
                        Log.d("Alarm", "当前时间已经超过设定的时间");
                        // The days below count from today, so a stored date from an earlier day
                        // first moves to today, keeping its clock time.
                        Calendar today = Calendar.getInstance();
                        calAlarmDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                        // Rotates the sorted list so the days after today come first and the
                        // others, today among them, last. For example, [2,4,6] with today 4 or 5
                        // becomes [6,2,4].
                        int index = Collections.binarySearch(weekdayList, curWeekday);
                        index = index >= 0 ? index : -index - 2; // the last chosen day up to today
                        // When no chosen day falls on or before today, index is -1 and the list
                        // stays in order. For example, with [2,4,6] on Sunday (1), binarySearch
                        // returns -1, giving index -1.
                        List<Integer> updatedList = new ArrayList<>(weekdayList.subList(index + 1, weekdayList.size()));
                        updatedList.addAll(weekdayList.subList(0, index + 1));
                        weekdayList = updatedList;
                        // With a single chosen day that is today, the alarm moves a full week
                        // ahead, instead of the distance 0 the formula below would give.
                        if(Arrays.asList(weekday).contains(String.valueOf(curWeekday)) && weekday.length==1){ // 只设定了今天这一天
                            Log.d("Alarm", "今天是周"+curWeekday);
                            calAlarmDate.add(Calendar.DATE, 7);
                            next = calAlarmDate.getTime();
                        }else{
                            // The head of the rotated list is the next chosen day later this week.
                            // If no chosen day is later, it is the earliest chosen day, and the
                            // forward distance wraps it into next week.
                            int resultDay = weekdayList.get(0);
                            // A forward distance in days, from 0 to 6. For example, resultDay 6
                            // and today 4 give (6-4+7)%7 = 2. The offset is added to today.
                            int daysLater = (resultDay - curWeekday + 7) % 7;
                            Log.d("Alarm", "最接近的一天是 " + resultDay + "，还有 " + daysLater + " 天");
                            calAlarmDate.add(Calendar.DATE, daysLater);
                            next = calAlarmDate.getTime();
                        }
                    }
                    // Weekly alarms always get a nonzero time here, so they are never turned off.
                    timeInMillis = next.getTime();

                }else if(cycleType.startsWith("4")){ // 工资日
                    // Only hour and minute come from the stored time. Each pay day keeps the
                    // seconds and milliseconds it was parsed with.
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(alarmDate);
                    int hour = c2.get(Calendar.HOUR_OF_DAY);
                    int minute = c2.get(Calendar.MINUTE);
                    for(int j = 0; j < allPayDayList.size(); j++){
                        Calendar c1 = Calendar.getInstance();
                        // An unparseable pay-day date throws ParseException, which skips this
                        // alarm through the catch below.
                        c1.setTime(Objects.requireNonNull(dateFormat.parse(allPayDayList.get(j).getDate())));
                        c1.set(Calendar.HOUR_OF_DAY, hour);
                        c1.set(Calendar.MINUTE, minute);
                        if(c1.getTime().after(now)){
                            timeInMillis = c1.getTimeInMillis();
                            break;
                        }
                    }
                    // With no pay day ahead, the alarm is turned off and scheduling is skipped.
                    if(timeInMillis == 0){
                        item.setIsShow(0);
                    }
                }
                deleteAlarm(context, (int) item.getCommonAlarmId());
                // The id is the time in ms divided by 10,000. For example, 1,700,000,000,000 ms
                // gives 170,000,000, which fits in an int. The same id is saved by
                // editCommonAlarm, so the next pass can cancel it. A time of 0 schedules nothing.
                int notification_id = (int) (timeInMillis / 10000L);
                Date date = new Date();
                date.setTime(timeInMillis);
                // The label ends with a bare '#', where setAlarm would append a shift name.
                if(timeInMillis != 0) scheduleAlarm(context, 1, notification_id, date, item.getLabel()+"#", item.getAudio(), item.getAutoCloseSecond());
                editCommonAlarm(context, item, notification_id, timeInMillis);
            }catch (ParseException | AwesomeNotificationsException e){
                // Parse failures can only happen before deleteAlarm, so they leave this alarm's
                // old notification and row as they were, and the loop moves on to the next alarm.
                e.printStackTrace();
            }
        }
    }

}

package me.carda.awesome_notifications.core.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database, shared with the Dart side. Dates are "yyyy-MM-dd HH:mm:ss.SSS" text, Work.color
 * an ARGB number as text, Alarm.work a JSON array of Work ids, audio a JSON object with "uri".
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "paibanbiao.db";

    public DBHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Work (id INTEGER PRIMARY KEY, name TEXT, color TEXT, start_time TEXT, end_time TEXT, is_show INTEGER, compensation REAL, isHourlyWage INTEGER)");
        db.execSQL("CREATE TABLE MemberEvent (mid INTEGER, class_id INTEGER, date TEXT, is_show INTEGER)");
        db.execSQL("CREATE TABLE MemberBacklog (mid INTEGER, backlog TEXT, date TEXT)");
        db.execSQL("CREATE TABLE PlaceInfo (id INTEGER PRIMARY KEY, desc TEXT)");
        db.execSQL("CREATE TABLE Alarm (id INTEGER PRIMARY KEY, alarm_id INTEGER, time TEXT, work TEXT, is_show INTEGER, label TEXT, dayIndex INTEGER, audio TEXT, autoCloseSecond INTEGER)");
        db.execSQL("CREATE TABLE CommonAlarm (id INTEGER PRIMARY KEY, common_alarm_id INTEGER, time TEXT, cycle TEXT, is_show INTEGER, label TEXT, audio TEXT, autoCloseSecond INTEGER)");
        db.execSQL("CREATE TABLE PayDay (mid INTEGER, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

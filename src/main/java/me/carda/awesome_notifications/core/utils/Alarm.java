/*
 * Holds one alarm record as mutable fields that default to zero or an empty string, and converts
 * it to and from a string-keyed map. toMap and the map constructor share keys that mix snake_case
 * (alarm_id, is_show) and camelCase (dayIndex, autoCloseSecond), so both must change together.
 */
package me.carda.awesome_notifications.core.utils;

import java.util.HashMap;
import java.util.Map;

public class Alarm {

    private long id = 0;
    private long alarmId = 0;
    private String time = "";
    private String work = "";
    private int isShow = 0;

    private String label = "";
    private int dayIndex = 0;
    private String audio = "";
    /**
     * This is the only nullable field and starts as null.
     */
    private Integer autoCloseSecond = null;

    public Alarm(){}

    public long getAlarmId() {
        return alarmId;
    }

    public String getAudio() {
        return audio;
    }

    public Integer getAutoCloseSecond() {
        return autoCloseSecond;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public long getId() {
        return id;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getLabel() {
        return label;
    }

    public String getTime() {
        return time;
    }

    public String getWork() {
        return work;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setAutoCloseSecond(Integer autoCloseSecond) {
        this.autoCloseSecond = autoCloseSecond;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWork(String work) {
        this.work = work;
    }


    /**
     * Builds a new HashMap on each call. id and alarm_id go in as boxed long, the other numbers as
     * boxed int.
     */
    public Map<String, Object> toMap(){
        Map<String,Object> map = new HashMap<>();
        map.put("id",this.id);
        map.put("alarm_id",this.alarmId);
        map.put("time",this.time);
        map.put("work",this.work);
        map.put("is_show",this.isShow);
        map.put("label",this.label);
        map.put("dayIndex",this.dayIndex);
        map.put("audio",this.audio);
        map.put("autoCloseSecond",this.autoCloseSecond);

        return map;
    }

    /**
     * Every key except autoCloseSecond must be present with a matching type. A missing int key
     * fails on unboxing, and a wrong type throws ClassCastException.
     */
    public Alarm(Map<String, Object> map){
        this.id = (int) map.get("id");
        this.alarmId = (int) map.get("alarm_id");
        this.time = (String) map.get("time");
        this.work = (String) map.get("work");
        this.isShow = (int) map.get("is_show");
        this.label = (String) map.get("label");
        this.dayIndex = (int) map.get("dayIndex");
        this.audio = (String) map.get("audio");
        // Cast without unboxing, so a missing key just leaves the field null.
        this.autoCloseSecond = (Integer) map.get("autoCloseSecond");

    }

}

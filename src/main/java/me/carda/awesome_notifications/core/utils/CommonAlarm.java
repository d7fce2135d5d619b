/*
 * Holds one alarm record as plain fields and converts it to and from a String-keyed map.
 * fromMapObject reads the same key set that toMap writes: snake_case keys for the ids and the show
 * flag, and the camelCase key autoCloseSecond in both directions. A map produced by toMap can
 * therefore be passed back to rebuild an object with the same values. Fields start at zero or
 * empty strings, while autoCloseSecond starts as null.
 */
package me.carda.awesome_notifications.core.utils;

import java.util.HashMap;
import java.util.Map;

public class CommonAlarm {
    private long id = 0;
    private long commonAlarmId = 0; // 共享id
    private String time = "";
    private String cycle = "";
    private int isShow = 0;
    private String label = ""; // 标签
    private String audio = ""; // 铃声
    /**
     * Boxed so that null can mean no value was given; null is copied through both map conversions
     * unchanged.
     */
    private Integer autoCloseSecond = null;
    public CommonAlarm(){}

    /**
     * Every key is read with a direct cast. id and common_alarm_id must hold Long values, because
     * an Integer throws ClassCastException. id, common_alarm_id and is_show must be present,
     * because unboxing null into the primitive setters throws NullPointerException. A missing
     * string key sets that field to null instead of keeping its empty-string default.
     */
    public static CommonAlarm fromMapObject(Map<String , Object> para){
        CommonAlarm commonAlarm = new CommonAlarm();
        commonAlarm.setId((Long)para.get("id"));
        commonAlarm.setCommonAlarmId((Long)para.get("common_alarm_id"));
        commonAlarm.setTime((String)para.get("time"));
        commonAlarm.setCycle((String)para.get("cycle"));
        commonAlarm.setIsShow((Integer)para.get("is_show"));
        commonAlarm.setLabel((String)para.get("label"));
        commonAlarm.setAudio((String)para.get("audio"));
        commonAlarm.setAutoCloseSecond((Integer)para.get("autoCloseSecond"));
        return commonAlarm;
    }

    public Map<String , Object> toMap(){
        Map<String , Object> rst = new HashMap<>();
        rst.put("id",this.id);
        rst.put("common_alarm_id",this.commonAlarmId);
        rst.put("time",this.time);
        rst.put("cycle",this.cycle);
        rst.put("is_show",this.isShow);
        rst.put("label",this.label);
        rst.put("audio",this.audio);
        // The value may be null; HashMap accepts null values, so the key is still present in the
        // result.
        rst.put("autoCloseSecond",this.autoCloseSecond);
        return rst;
    }

    public String getAudio() {
        return audio;
    }

    public Integer getAutoCloseSecond() {
        return autoCloseSecond;
    }

    public long getCommonAlarmId() {
        return commonAlarmId;
    }

    public String getCycle() {
        return cycle;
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

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setAutoCloseSecond(Integer autoCloseSecond) {
        this.autoCloseSecond = autoCloseSecond;
    }

    public void setCommonAlarmId(long commonAlarmId) {
        this.commonAlarmId = commonAlarmId;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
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

    @Override
    public String toString() {
        return "CommonAlarm{" +
                "id=" + id +
                ", commonAlarmId=" + commonAlarmId +
                ", time='" + time + '\'' +
                ", cycle='" + cycle + '\'' +
                ", isShow=" + isShow +
                ", label='" + label + '\'' +
                ", audio='" + audio + '\'' +
                ", autoCloseSecond=" + autoCloseSecond +
                '}';
    }
}

/*
 * Holds one member event record and converts it to and from a String-keyed map with the keys mid,
 * class_id, date and is_show. The map constructor reads exactly the keys that toMap writes, so the
 * two round-trip.
 */
package me.carda.awesome_notifications.core.utils;

import java.util.HashMap;
import java.util.Map;

public class MemberEvent {
    private long mid = 0; //会员id
    private long classId = 0; //课程id
    private String date;
    private int isShow = 1;
    public MemberEvent(){}
    public Map<String , Object > toMap(){
        Map<String , Object > map = new HashMap<>();
        map.put("mid",this.mid);
        map.put("class_id",this.classId);
        map.put("date",this.date);
        map.put("is_show",this.isShow);
        return map;
    }
    /**
     * Fields are assigned by direct casts. mid and class_id must be present Longs and is_show a
     * present Integer, or a ClassCastException or NullPointerException is thrown. A missing date
     * simply becomes null.
     */
    public MemberEvent(Map<String , Object > map){
        mid = (Long)map.get("mid");
        classId = (Long)map.get("class_id");
        date = (String)map.get("date");
        isShow = (Integer)map.get("is_show");
    }

    public long getClassId() {
        return classId;
    }

    public String getDate() {
        return date;
    }

    public int getIsShow() {
        return isShow;
    }

    public long getMid() {
        return mid;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    @Override
    public String toString() {
        return "MemberEvent{" +
                "mid=" + mid +
                ", classId=" + classId +
                ", date='" + date + '\'' +
                ", isShow=" + isShow +
                '}';
    }

}

package me.carda.awesome_notifications.core.utils;

/**
 * A row of the PayDay table: a member's pay day, as "yyyy-MM-dd HH:mm:ss.SSS" text.
 */
public class PayDay {
    private long mid = 0;
    private String date;

    public PayDay(){}

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }
}

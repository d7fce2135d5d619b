/*
 * Holds one Work table row in memory, with setters for every column and getters only for id and
 * name.
 */
package me.carda.awesome_notifications.core.utils;

/**
 * A row of the Work table: a shift with its name, colour and hours.
 */
public class Work {
    /**
     * The defaults describe an unset row: id 0, isShow 1, and empty strings rather than null, so
     * getName returns "" before any setName.
     */
    private long id = 0;
    private String name = "";
    private String color = ""; // ARGB number as text
    private String startTime = "";
    private String endTime = "";
    private int isShow = 1;
    private double compensation = 0;
    /**
     * isShow and isHourlyWage keep the table's INTEGER columns as ints, not booleans. The setters
     * store values as given, with no checks.
     */
    private int isHourlyWage = 0;

    public Work(){}

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCompensation(double compensation) {
        this.compensation = compensation;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsHourlyWage(int isHourlyWage) {
        this.isHourlyWage = isHourlyWage;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

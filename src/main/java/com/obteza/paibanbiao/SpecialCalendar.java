package com.obteza.paibanbiao;

import java.util.Calendar;

public class SpecialCalendar {
    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Days of a month 1 to 12; month 0 is the December before.
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return isLeapyear ? 29 : 28;
            default:
                return 31;
        }
    }

    /**
     * The weekday of the month's 1st, Sunday being 0.
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}

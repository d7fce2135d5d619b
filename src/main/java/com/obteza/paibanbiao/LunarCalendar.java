package com.obteza.paibanbiao;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

public class LunarCalendar {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿"};
    private static final String[] UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * The lunar day of a solar date, 初一 to 三十, or on the lunar month's first day its name such as
     * 正月, unless dayOnly. Month 0 is December of the year before and 13 January of the next.
     */
    public String getLunarDate(int year, int month, int day, boolean dayOnly) {
        Calendar solar = Calendar.getInstance();
        solar.clear();
        solar.set(year, month - 1, day);
        ChineseCalendar lunar = new ChineseCalendar(solar.getTime());
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1 && !dayOnly) {
            String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
            return leap + MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月";
        }
        if (lunarDay == 10 || lunarDay == 20 || lunarDay == 30) {
            return (lunarDay == 10 ? "初" : UNITS[lunarDay / 10 - 1]) + "十";
        }
        return TENS[lunarDay / 10] + UNITS[lunarDay % 10 - 1];
    }
}

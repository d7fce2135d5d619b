package me.carda.awesome_notifications.core.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
    /**
     * Joins the items: "H" is the hour 0-23 and "n" the minute, both unpadded; any other item is
     * literal. For example 9:05 with [早上, H, 点, n, 分] gives "早上9点5分".
     */
    public static String formatDate(Date date, List<String> items, Locale locale) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTime(date);
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (item.equals("H")) {
                sb.append(calendar.get(Calendar.HOUR_OF_DAY));
            } else if (item.equals("n")) {
                sb.append(calendar.get(Calendar.MINUTE));
            } else {
                sb.append(item);
            }
        }
        return sb.toString();
    }
}

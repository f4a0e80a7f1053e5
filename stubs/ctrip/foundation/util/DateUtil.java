package ctrip.foundation.util;

import java.util.Calendar;

/**
 * Stand-in for the platform's date helpers.
 */
public class DateUtil {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** A copy of the calendar with amount added to the field; the given calendar stays as it is. */
    public static Calendar calculateCalendar(Calendar calendar, int field, int amount) {
        Calendar result = (Calendar) calendar.clone();
        result.add(field, amount);
        return result;
    }

    /** The day of the week, as 周一...周日. */
    public static String getShowWeekByCalendar2(Calendar calendar) {
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}

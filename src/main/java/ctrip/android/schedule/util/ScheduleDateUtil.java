/*
 * Converts between card date strings, zones and display texts. Card strings are parsed strictly by
 * parse, in the same zone used to format them again, so the wall time is kept and only the pattern
 * changes. Parsing in the device's zone serves day strings that the screens build, and parsing in
 * UTC serves day counts. Every format call creates its own SimpleDateFormat.
 */
package ctrip.android.schedule.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates of the module. A card's date is a "yyyyMMddHHmmss" string of the wall time in the card's
 * zone (minutes east of UTC, see makeTimeZone); what the screens show is formatted in that zone.
 */
public class ScheduleDateUtil {
    public static final String DATE_TIME_PATTERN = "yyyyMMddHHmmss";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Sunday is 1 there.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** The zone of a card: its offset in minutes east of UTC. */
    public static TimeZone makeTimeZone(int offsetMinutes) {
        int abs = Math.abs(offsetMinutes);
        // E.g. 480 gives "GMT+08:00" and -330 gives "GMT-05:30"; Locale.US keeps the digits ASCII
        // so that the id can be looked up.
        String id = String.format(Locale.US, "GMT%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60);
        return TimeZone.getTimeZone(id);
    }

    /** The id that the server is given for a zone, e.g. "Asia/Shanghai". */
    public static String getTimeZoneID(TimeZone timeZone) {
        return timeZone.getID();
    }

    public static String getLocalTimeZoneID() {
        return getTimeZoneID(TimeZone.getDefault());
    }

    /** The time formatted in the zone; "" for no time. */
    public static String getCalendarStrBySimpleDateFormat(TimeZone timeZone, Calendar calendar, String pattern) {
        return calendar == null ? "" : getCalendarStrBySimpleDateFormat(timeZone, calendar.getTime(), pattern);
    }

    public static String getCalendarStrBySimpleDateFormat(TimeZone timeZone, Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter for each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /** A card date (wall time in the zone) in another pattern; "" when it is no date. */
    public static String getCalendarStrBySimpleDateFormat(TimeZone timeZone, String dateTime, String pattern) {
        // Parsing and formatting use the same zone, so e.g. "20240305143000" with pattern "HH:mm"
        // gives "14:30" in any zone; an invalid string gives "".
        return getCalendarStrBySimpleDateFormat(timeZone, parse(timeZone, dateTime), pattern);
    }

    /** A card's day as shown on cards, e.g. "2024年3月5日". */
    public static String getDateFromData(TimeZone timeZone, String dateTime) {
        return getCalendarStrBySimpleDateFormat(timeZone, dateTime, "yyyy年M月d日");
    }

    /** A card's time of day, "HH:mm". */
    public static String getTimeFromData(TimeZone timeZone, String dateTime) {
        return getCalendarStrBySimpleDateFormat(timeZone, dateTime, "HH:mm");
    }

    public static String getTimeStrFromDateString(TimeZone timeZone, String dateTime) {
        return getTimeFromData(timeZone, dateTime);
    }

    /** The calendar's time in the given pattern, in the calendar's own zone. */
    public static String getDateFromCalendar(Calendar calendar, String pattern) {
        return calendar == null ? "" : getCalendarStrBySimpleDateFormat(calendar.getTimeZone(), calendar, pattern);
    }

    /** The day sent to the server's searches, "yyyyMMdd"; "" for no day. */
    public static String getTimeStrByCalendar(Calendar calendar) {
        return getDateFromCalendar(calendar, "yyyyMMdd");
    }

    /** "M月d日 周X" for a day given as a string that starts with "yyyyMMdd"; "" otherwise. */
    public static String getDateAndWeekByTimeStr(String time) {
        // Only the first eight characters are used, so a full date-time works too; e.g. "20240305"
        // gives "3月5日 周二".
        Calendar calendar = time != null && time.length() >= 8 ? getCalendarByDateTimeStr(time.substring(0, 8)) : null;
        if (calendar == null) {
            return "";
        }
        return getDateFromCalendar(calendar, "M月d日") + " " + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A "yyyyMMddHHmmss" or "yyyyMMdd" string (wall time of the device's zone) as a calendar; null
     * when it is neither.
     */
    public static Calendar getCalendarByDateTimeStr(String dateTime) {
        // Uses the device's zone, unlike the card functions, which take the card's zone.
        Date date = parse(TimeZone.getDefault(), dateTime);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Nights between two card dates: the days between their calendar days. */
    public static int getDaysByDate(String departDate, String arriveDate) {
        // Narrowed to int; the day count of any real date range fits.
        return (int) getDateDelta(departDate, arriveDate);
    }

    /** Days from the first card date's day to the second's (0 when either is no date). */
    public static long getDateDelta(String fromDate, String toDate) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Only the day parts are read, in UTC, where every day is exactly 24 hours, so the
        // difference divides into whole days.
        Date from = fromDate != null && fromDate.length() >= 8 ? parse(utc, fromDate.substring(0, 8)) : null;
        Date to = toDate != null && toDate.length() >= 8 ? parse(utc, toDate.substring(0, 8)) : null;
        if (from == null || to == null) {
            return 0;
        }
        // E.g. "20240305230000" to "20240307010000" gives 2, since the hours are ignored; a from
        // date later than the to date gives a negative count.
        return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }

    private static Date parse(TimeZone timeZone, String dateTime) {
        // Only these two lengths are accepted, and the pattern is chosen by the length.
        if (dateTime == null || (dateTime.length() != 14 && dateTime.length() != 8)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(dateTime.length() == 14 ? DATE_TIME_PATTERN : "yyyyMMdd", Locale.US);
        // Strict, so a day such as "20240230" is refused (null) instead of rolling over into
        // March.
        format.setLenient(false);
        format.setTimeZone(timeZone);
        try {
            return format.parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }
}

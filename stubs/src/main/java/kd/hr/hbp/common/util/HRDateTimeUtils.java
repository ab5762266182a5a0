/*
 * Stand-in for the HR platform's date helpers.
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Uses the default Calendar in the JVM's time zone; truncateDate and format give null for null,
 * while the adding and reading helpers and dayBefore fail on null.
 */
public class HRDateTimeUtils {

    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getNowDateTime() {
        return new Date();
    }

    public static Date getNowDate() {
        return truncateDate(new Date());
    }

    /** The open-ended end date 2999-12-31. */
    public static Date getSysMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DAY_OF_MONTH, (int) days);
    }

    public static Date addMinute(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    private static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static boolean dayEquals(Date left, Date right) {
        return left != null && right != null && truncateDate(left).equals(truncateDate(right));
    }

    public static boolean dayBefore(Date left, Date right) {
        return truncateDate(left).before(truncateDate(right));
    }
}

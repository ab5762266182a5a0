/*
 * Computes month and year differences between two dates from their calendar fields in the default
 * time zone, ignoring the time of day.
 */
package kd.tdc.tjga.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateTimeUtils {

    /**
     * 两个日期相差的年数（按整月折算，保留两位小数），如 2 年 6 个月为 2.50
     */
    public static BigDecimal getYearDiff(Date start, Date end) {
        // For example, from day 15 of one month to day 10 thirty months later counts 29 whole
        // months, and 29 / 12 rounds half up to 2.42.
        return BigDecimal.valueOf(getMonths(start, end, false)).divide(BigDecimal.valueOf(12), 2, RoundingMode.HALF_UP);
    }

    /**
     * 两个日期相差的月数：roundUp 为 false 时只计满月，为 true 时不满一月按一月计
     */
    public static int getMonths(Date start, Date end, boolean roundUp) {
        Calendar from = Calendar.getInstance();
        from.setTime(start);
        Calendar to = Calendar.getInstance();
        to.setTime(end);
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        int dayDiff = to.get(Calendar.DAY_OF_MONTH) - from.get(Calendar.DAY_OF_MONTH);
        // The day of month only decides whether the last month is full. For example, day 31 to day
        // 1 two calendar months later gives 2 - 1 = 1, and roundUp adds it back to 2.
        if (dayDiff < 0) {
            months--;
        }
        if (roundUp && dayDiff != 0) {
            months++;
        }
        return months;
    }
}

/*
 * Stand-in for the HR platform's date display helper.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRInteDateTimeUtil {

    /** The date as text for display, "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(String entity, String field, Date date) {
        return HRDateTimeUtils.format(date, "yyyy-MM-dd HH:mm:ss");
    }
}

/*
 * Compares two dates by calendar day in the default time zone.
 */
package com.solrelor.msdk.framework.utility;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * 两个时间是否在同一天
     */
    public static boolean isSameDate(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // Both year and day-of-year are compared, because day-of-year alone would match the same
        // day in different years.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}

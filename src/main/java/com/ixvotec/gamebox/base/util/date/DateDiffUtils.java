/*
 * Day-level date helpers that work in the device's default time zone.
 */
package com.ixvotec.gamebox.base.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateDiffUtils {

    /**
     * Returns the same day at 00:00:00.000 local time.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar days from the day of start to the day of end, in local time: 23:00 and 01:00 the
     * next day are one day apart.
     */
    public static int daysBetween(long start, long end) {
        // Rounding absorbs days that are not 24 hours long: across a daylight-saving switch,
        // midnight to midnight can be 23 hours, and 23/24 ≈ 0.96 rounds to 1.
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / (24 * 3600 * 1000.0));
    }

    public static boolean isToday(long time) {
        return daysBetween(time, System.currentTimeMillis()) == 0;
    }

    /**
     * Today's date as "yyyy-MM-dd".
     */
    public static String getToday() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}

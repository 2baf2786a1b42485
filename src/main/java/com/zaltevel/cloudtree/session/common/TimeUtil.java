/*
 * Formats a timestamp relative to the device's current day, using Chinese date wording.
 */
package com.zaltevel.cloudtree.session.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Today "HH:mm"; yesterday "昨天 HH:mm"; this year "M月d日 HH:mm"; earlier "yyyy年M月d日 HH:mm".
     * abbreviate drops the time of day except for today.
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(milliseconds);
        Calendar today = Calendar.getInstance();
        // Midnight at the start of today; yesterday is one day before it, so each branch compares
        // against a day boundary.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        String timeOfDay = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(milliseconds));
        // Any time at or after midnight today, future times included, shows only the hour and
        // minute.
        if (!time.before(today)) {
            return timeOfDay;
        }
        String day;
        if (!time.before(yesterday)) {
            day = "昨天";
        } else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            day = new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(milliseconds));
        } else {
            day = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(milliseconds));
        }
        return abbreviate ? day : day + " " + timeOfDay;
    }
}

/*
 * Calendar helpers that find month and week boundaries and count the months between two dates.
 * Each boundary method copies the input's instant into a new default-locale Calendar in the
 * default time zone, moves the date, and sets the time to midnight, so the caller's Calendar is
 * not modified.
 */
package com.ralriren.investment.android.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date util class.
 */

public final class DateUtil {
    private DateUtil(){}

    public static Calendar getFirstDayOfMonth(Calendar today) {
        Calendar firstCal = Calendar.getInstance(Locale.getDefault());
        firstCal.setTimeInMillis(today.getTimeInMillis());
        firstCal.set(Calendar.DAY_OF_MONTH, 1);
        firstCal.set(Calendar.HOUR_OF_DAY, 0);
        firstCal.set(Calendar.MINUTE, 0);
        firstCal.set(Calendar.SECOND, 0);
        firstCal.set(Calendar.MILLISECOND, 0);
        return firstCal;
    }

    /**
     * The day count comes from the input's own month, so a leap-year February gives 29. The result
     * is midnight at the start of that last day, not its end.
     */
    public static Calendar getLastDayOfMonth(Calendar today) {
        int currentMaxDay = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar lastCal = Calendar.getInstance(Locale.getDefault());
        lastCal.setTimeInMillis(today.getTimeInMillis());
        lastCal.set(Calendar.DAY_OF_MONTH, currentMaxDay);
        lastCal.set(Calendar.HOUR_OF_DAY, 0);
        lastCal.set(Calendar.MINUTE, 0);
        lastCal.set(Calendar.SECOND, 0);
        lastCal.set(Calendar.MILLISECOND, 0);
        return lastCal;
    }

    public static Calendar getFirstDayOfNextMonth(Calendar today) {
        Calendar firstCal = Calendar.getInstance(Locale.getDefault());
        firstCal.setTimeInMillis(today.getTimeInMillis());
        // The month is added first. add clamps the day to the shorter month, so a 31st stays
        // within next month before the day is set to 1.
        firstCal.add(Calendar.MONTH, 1);
        firstCal.set(Calendar.DAY_OF_MONTH, 1);
        firstCal.set(Calendar.HOUR_OF_DAY, 0);
        firstCal.set(Calendar.MINUTE, 0);
        firstCal.set(Calendar.SECOND, 0);
        firstCal.set(Calendar.MILLISECOND, 0);
        return firstCal;
    }

    /**
     * Counts calendar months inclusively. In one year, March to May gives 3. From November to
     * February of the next year, 1 + (12 - 11) + 2 + 0 gives 4. An end month earlier in the same
     * year gives zero or less, and an earlier end year gives 0.
     */
    public static int getMonthCount(Calendar startCal, Calendar endCal) {
        int startMonth = startCal.get(Calendar.MONTH) + 1;
        int endMonth = endCal.get(Calendar.MONTH) + 1;
        int startYear = startCal.get(Calendar.YEAR);
        int endYear = endCal.get(Calendar.YEAR);
        int count = 0;
        if (startYear == endYear) {
            count = endMonth - startMonth + 1;
        } else if (startYear + 1 <= endYear) {
            count = 1 + (12 - startMonth) + endMonth + (endYear - startYear - 1) * 12;
        }
        return count;
    }

    public static Calendar getFirstDayOfWeek(Calendar today, int firstDayOfWeek) {
        Calendar firstCal = Calendar.getInstance(Locale.getDefault());
        firstCal.setTimeInMillis(today.getTimeInMillis());
        firstCal.setFirstDayOfWeek(firstDayOfWeek);
        int weekday = firstCal.get(Calendar.DAY_OF_WEEK);
        // This is the number of days back to the week start. With Monday (2) first, a Sunday (1)
        // gives -1, which wraps to 6. Adding to DAY_OF_WEEK moves the whole date, so it crosses
        // month and year boundaries.
        int rollBy = (weekday - firstDayOfWeek);
        if(rollBy < 0){
            rollBy += 7;
        }
        firstCal.add(Calendar.DAY_OF_WEEK, -rollBy);
        firstCal.set(Calendar.HOUR_OF_DAY, 0);
        firstCal.set(Calendar.MINUTE, 0);
        firstCal.set(Calendar.SECOND, 0);
        firstCal.set(Calendar.MILLISECOND, 0);
        return firstCal;
    }

    /**
     * With Sunday (1) as first day, a Wednesday (4) moves (1 + 6 - 4) % 7 = 3 days forward, to
     * Saturday.
     */
    public static Calendar getLastDayOfWeek(Calendar today, int firstDayOfWeek) {
        Calendar lastCal = Calendar.getInstance(Locale.getDefault());
        lastCal.setTimeInMillis(today.getTimeInMillis());
        lastCal.setFirstDayOfWeek(firstDayOfWeek);
        int weekday = lastCal.get(Calendar.DAY_OF_WEEK);
        // (firstDayOfWeek + 6 - weekday) % 7 steps forward to the day before the week start:
        // with Monday (2) first, Saturday moves 1 day and Sunday moves 0.
        lastCal.add(Calendar.DAY_OF_WEEK, (firstDayOfWeek + 6 - weekday) % 7);
        lastCal.set(Calendar.HOUR_OF_DAY, 0);
        lastCal.set(Calendar.MINUTE, 0);
        lastCal.set(Calendar.SECOND, 0);
        lastCal.set(Calendar.MILLISECOND, 0);
        return lastCal;
    }
}

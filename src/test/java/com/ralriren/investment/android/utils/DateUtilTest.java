/*
 * Checks DateUtil's calendar arithmetic on fixed dates: inclusive month counts, month bounds at
 * midnight, and the start of a week for a chosen first weekday.
 */
package com.ralriren.investment.android.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilTest {

    /**
     * Every date is set to 15:30, so an hour of 0 in a result shows the helper moved it to
     * midnight. Months are zero-based, as in Calendar.
     */
    private static Calendar day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth, 15, 30);
    }

    @Test
    public void monthCountIsInclusiveAcrossYears() {
        // Both end months count. November 2015 to February 2016 covers Nov, Dec, Jan and Feb,
        // which is 4; one more year adds 12, giving 16. An end before the start gives 0.
        assertEquals(1, DateUtil.getMonthCount(day(2016, Calendar.MARCH, 1), day(2016, Calendar.MARCH, 31)));
        assertEquals(4, DateUtil.getMonthCount(day(2015, Calendar.NOVEMBER, 20), day(2016, Calendar.FEBRUARY, 1)));
        assertEquals(16, DateUtil.getMonthCount(day(2015, Calendar.NOVEMBER, 20), day(2017, Calendar.FEBRUARY, 1)));
        assertEquals(0, DateUtil.getMonthCount(day(2016, Calendar.MARCH, 1), day(2015, Calendar.MARCH, 1)));
    }

    @Test
    public void monthBoundsFallOnMidnightOfTheRightDay() {
        // 2016 is a leap year, so February ends on the 29th.
        Calendar last = DateUtil.getLastDayOfMonth(day(2016, Calendar.FEBRUARY, 10));
        assertEquals(29, last.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, last.get(Calendar.HOUR_OF_DAY));
        Calendar next = DateUtil.getFirstDayOfNextMonth(day(2016, Calendar.JANUARY, 31));
        assertEquals(Calendar.FEBRUARY, next.get(Calendar.MONTH));
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        Calendar nextYear = DateUtil.getFirstDayOfNextMonth(day(2016, Calendar.DECEMBER, 31));
        assertEquals(2017, nextYear.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, nextYear.get(Calendar.MONTH));
    }

    @Test
    public void weekStartsOnTheGivenFirstDay() {
        // 2016-03-16 is a Wednesday.
        Calendar first = DateUtil.getFirstDayOfWeek(day(2016, Calendar.MARCH, 16), Calendar.MONDAY);
        // For Wednesday the 16th, a Monday-first week starts on the 14th and a Sunday-first week
        // on the 13th.
        assertEquals(14, first.get(Calendar.DAY_OF_MONTH));
        Calendar sundayFirst = DateUtil.getFirstDayOfWeek(day(2016, Calendar.MARCH, 16), Calendar.SUNDAY);
        assertEquals(13, sundayFirst.get(Calendar.DAY_OF_MONTH));
    }
}

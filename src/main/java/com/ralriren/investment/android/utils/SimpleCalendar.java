package com.ralriren.investment.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Locale;

/**
 * A plain date (year, 1-based month, day) for the calendar screens and widget. Months outside
 * 1..12 roll into the neighbouring year, so (2016, 0, 31) is 2015-12-31 and (2016, 13, 1) is
 * 2017-01-01. toMonth gives "yyyy-MM" and toDate (and toString) "yyyy-MM-dd", the keys and
 * request values the callers use.
 */
public class SimpleCalendar implements Parcelable, Cloneable {
    private int year;
    private int month;
    private int day;
    /**
     * Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday.
     */
    private int dayOfWeek;

    /**
     * Today.
     */
    public SimpleCalendar() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    }

    public SimpleCalendar(int year, int month, int day) {
        set(year, month, day);
    }

    private void set(int year, int month, int day) {
        int months = year * 12 + (month - 1);
        int m = months % 12;
        this.year = months / 12 - (m < 0 ? 1 : 0);
        this.month = (m < 0 ? m + 12 : m) + 1;
        this.day = day;
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.clear();
        c.set(this.year, this.month - 1, day);
        this.dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        set(year, month, day);
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String toMonth() {
        return year + "-" + formatNumber(month);
    }

    public String toDate() {
        return toMonth() + "-" + formatNumber(day);
    }

    @Override
    public String toString() {
        return toDate();
    }

    @Override
    public SimpleCalendar clone() {
        try {
            return (SimpleCalendar) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimpleCalendar)) {
            return false;
        }
        SimpleCalendar other = (SimpleCalendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 32 + day;
    }

    /**
     * Moves cal by count months (negative goes back). The day is kept, but cut to the last day
     * of a shorter month: 01-31 plus one month is 02-28 or 02-29.
     */
    public static void addMonth(SimpleCalendar cal, int count) {
        SimpleCalendar first = new SimpleCalendar(cal.year, cal.month + count, 1);
        cal.set(first.year, first.month, Math.min(cal.day, getMonthDays(first.year, first.month)));
    }

    /**
     * Days in the month; month may be 0 or 13 and rolls like the constructor.
     */
    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameMonth(SimpleCalendar a, SimpleCalendar b) {
        return a != null && b != null && a.year == b.year && a.month == b.month;
    }

    /**
     * A copy of cal with its day set to day.
     */
    public static SimpleCalendar modifyDayForObject(SimpleCalendar cal, int day) {
        return new SimpleCalendar(cal.year, cal.month, day);
    }

    /**
     * Compares cal's month with this month: 0 the same, 1 a later month, -1 an earlier one.
     */
    public static int monthState(SimpleCalendar cal) {
        SimpleCalendar today = new SimpleCalendar();
        int diff = (cal.year * 12 + cal.month) - (today.year * 12 + today.month);
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

    /**
     * Two digits at least: 3 gives "03", 12 gives "12".
     */
    public static String formatNumber(int number) {
        return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(dayOfWeek);
    }

    public static final Creator<SimpleCalendar> CREATOR = new Creator<SimpleCalendar>() {
        @Override
        public SimpleCalendar createFromParcel(Parcel source) {
            SimpleCalendar cal = new SimpleCalendar(source.readInt(), source.readInt(), source.readInt());
            cal.dayOfWeek = source.readInt();
            return cal;
        }

        @Override
        public SimpleCalendar[] newArray(int size) {
            return new SimpleCalendar[size];
        }
    };
}

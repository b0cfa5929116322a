/*
 * A Parcelable record of one chart bar, written and read field by field in the order day,
 * dayEarned, name, ratio.
 */
package com.ralriren.investment.android.entity.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * One bar of a chart: the day, the amount earned that day (cents) and a ratio.
 */
public class DayItem implements Parcelable {

    private String day;
    /**
     * A whole number of cents, so 1234 stands for 12.34.
     */
    private long dayEarned;
    private String name;
    private double ratio;

    public DayItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Unlike VersionEntity, this constructor does not call this(). It repeats the guarded
     * Hack.class reference after reading, so the guard still runs once for each parceled copy.
     */
    protected DayItem(Parcel in) {
        this.day = in.readString();
        this.dayEarned = in.readLong();
        this.name = in.readString();
        this.ratio = in.readDouble();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public long getDayEarned() {
        return dayEarned;
    }

    public void setDayEarned(long dayEarned) {
        this.dayEarned = dayEarned;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, because a change of order or type here
        // makes every later field read wrong.
        dest.writeString(this.day);
        dest.writeLong(this.dayEarned);
        dest.writeString(this.name);
        dest.writeDouble(this.ratio);
    }

    /**
     * Unlike the other Parcelable entities in this package, this creator has no initializer of its
     * own.
     */
    public static final Parcelable.Creator<DayItem> CREATOR = new Parcelable.Creator<DayItem>() {
        @Override
        public DayItem createFromParcel(Parcel source) {
            return new DayItem(source);
        }

        @Override
        public DayItem[] newArray(int size) {
            return new DayItem[size];
        }
    };
}

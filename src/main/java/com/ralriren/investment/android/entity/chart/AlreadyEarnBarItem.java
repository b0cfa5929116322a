/*
 * Carries an earnings bar chart's figures, two long totals and a list of DayItem points, and moves
 * them between Android components as a Parcelable layered on ChartItem's own parcel data.
 */
package com.ralriren.investment.android.entity.chart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AlreadyEarnBarItem extends ChartItem {

    private long sumEarned;
    private long days30Earned;
    /**
     * Starts empty so getChartData has a list to return before any data is set or read.
     */
    private List<DayItem> chartData = new ArrayList<>();

    public AlreadyEarnBarItem() {
    }

    public long getSumEarned() {
        return sumEarned;
    }

    public void setSumEarned(long sumEarned) {
        this.sumEarned = sumEarned;
    }

    public long getDays30Earned() {
        return days30Earned;
    }

    public void setDays30Earned(long days30Earned) {
        this.days30Earned = days30Earned;
    }

    public List<DayItem> getChartData() {
        return chartData;
    }

    public void setChartData(List<DayItem> chartData) {
        this.chartData = chartData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first and the three fields follow in a fixed order; the Parcel
        // constructor must read them back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.sumEarned);
        dest.writeLong(this.days30Earned);
        dest.writeTypedList(this.chartData);
    }

    protected AlreadyEarnBarItem(Parcel in) {
        super(in);
        this.sumEarned = in.readLong();
        this.days30Earned = in.readLong();
        // If chartData was null when written, this returns null instead of an empty list.
        this.chartData = in.createTypedArrayList(DayItem.CREATOR);
    }

    public static final Parcelable.Creator<AlreadyEarnBarItem> CREATOR = new Parcelable.Creator<AlreadyEarnBarItem>() {
        @Override
        public AlreadyEarnBarItem createFromParcel(Parcel source) {
            return new AlreadyEarnBarItem(source);
        }

        @Override
        public AlreadyEarnBarItem[] newArray(int size) {
            return new AlreadyEarnBarItem[size];
        }
    };
}

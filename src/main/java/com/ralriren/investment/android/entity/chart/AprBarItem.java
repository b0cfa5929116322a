/*
 * Wraps a list of DayItem bar points on top of ChartItem and makes them Parcelable, writing the
 * parent's data first and the list after it.
 */
package com.ralriren.investment.android.entity.chart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AprBarItem extends ChartItem {

    /**
     * Empty by default so callers get a list before any is set or unparceled.
     */
    private List<DayItem> chartData = new ArrayList<>();

    public AprBarItem() {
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
        super.writeToParcel(dest, flags);
        // The list is written after the parent's data, matching the read order in the Parcel
        // constructor; changing either side alone breaks unparceling.
        dest.writeTypedList(this.chartData);
    }

    protected AprBarItem(Parcel in) {
        super(in);
        this.chartData = in.createTypedArrayList(DayItem.CREATOR);
    }

    public static final Parcelable.Creator<AprBarItem> CREATOR = new Parcelable.Creator<AprBarItem>() {
        @Override
        public AprBarItem createFromParcel(Parcel source) {
            return new AprBarItem(source);
        }

        @Override
        public AprBarItem[] newArray(int size) {
            return new AprBarItem[size];
        }
    };
}

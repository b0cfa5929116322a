/*
 * Carries a list of DayItem bars for an earnings comparison chart and parcels it after ChartItem's
 * fields.
 */
package com.ralriren.investment.android.entity.chart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EarningsComparisonBarItem extends ChartItem {

    /**
     * Empty by default, but setChartData accepts null; writeTypedList then records a null list and
     * the Parcel constructor rebuilds it as null.
     */
    private List<DayItem> chartData = new ArrayList<>();

    public EarningsComparisonBarItem() {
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
        // Must stay in step with the read in the Parcel constructor, which expects the parent's
        // data first and then this list.
        dest.writeTypedList(this.chartData);
    }

    protected EarningsComparisonBarItem(Parcel in) {
        super(in);
        this.chartData = in.createTypedArrayList(DayItem.CREATOR);
    }

    public static final Parcelable.Creator<EarningsComparisonBarItem> CREATOR = new Parcelable.Creator<EarningsComparisonBarItem>() {
        @Override
        public EarningsComparisonBarItem createFromParcel(Parcel source) {
            return new EarningsComparisonBarItem(source);
        }

        @Override
        public EarningsComparisonBarItem[] newArray(int size) {
            return new EarningsComparisonBarItem[size];
        }
    };
}

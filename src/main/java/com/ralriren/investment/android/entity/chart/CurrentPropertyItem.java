/*
 * Holds three asset figures, a usage ratio as a double plus available balance and current asset as
 * longs, and parcels them after ChartItem's fields so the object can be passed between Android
 * components.
 */
package com.ralriren.investment.android.entity.chart;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentPropertyItem extends ChartItem {
    private double assetUseRatio;
    private long availableBalance;
    private long currentAsset;

    //我的资产使用率
    public double getAssetUseRatio() {
        return assetUseRatio;
    }

    public void setAssetUseRatio(double assetUseRatio) {
        this.assetUseRatio = assetUseRatio;
    }

    //账户可用余额
    public long getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(long availableBalance) {
        this.availableBalance = availableBalance;
    }

    //当前资产
    public long getCurrentAsset() {
        return currentAsset;
    }

    public void setCurrentAsset(long currentAsset) {
        this.currentAsset = currentAsset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is double, long, long after the parent's data; the Parcel constructor reads
        // the same sequence, and a Parcel has no field names, so a mismatch silently shifts
        // values.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.assetUseRatio);
        dest.writeLong(this.availableBalance);
        dest.writeLong(this.currentAsset);
    }

    /**
     * Leaves all three values at Java's defaults, 0.0 and 0, until the setters run.
     */
    public CurrentPropertyItem() {
    }

    protected CurrentPropertyItem(Parcel in) {
        super(in);
        this.assetUseRatio = in.readDouble();
        this.availableBalance = in.readLong();
        this.currentAsset = in.readLong();
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<CurrentPropertyItem> CREATOR = new Parcelable.Creator<CurrentPropertyItem>() {
        @Override
        public CurrentPropertyItem createFromParcel(Parcel source) {
            return new CurrentPropertyItem(source);
        }

        @Override
        public CurrentPropertyItem[] newArray(int size) {
            return new CurrentPropertyItem[size];
        }
    };

}

/*
 * Stores two long amounts, an overall and a monthly principal-plus-interest figure, and makes them
 * Parcelable by adding them after ChartItem's own data.
 */
package com.ralriren.investment.android.entity.chart;

import android.os.Parcel;
import android.os.Parcelable;

public class PrincipalAndInterestToGetBackItem extends ChartItem {

    private long allInterestPrincipal;
    private long monthInterestPrincipal;

    public PrincipalAndInterestToGetBackItem() {
    }

    public long getAllInterestPrincipal() {
        return allInterestPrincipal;
    }

    public void setAllInterestPrincipal(long allInterestPrincipal) {
        this.allInterestPrincipal = allInterestPrincipal;
    }

    public long getMonthInterestPrincipal() {
        return monthInterestPrincipal;
    }

    public void setMonthInterestPrincipal(long monthInterestPrincipal) {
        this.monthInterestPrincipal = monthInterestPrincipal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent first, then allInterestPrincipal before monthInterestPrincipal; both
        // are raw longs with no tag, so swapping the order here without changing the constructor
        // would exchange the two values on read.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.allInterestPrincipal);
        dest.writeLong(this.monthInterestPrincipal);
    }

    /**
     * Reads in the write order; the super call must come first because it consumes the parent's
     * part of the parcel.
     */
    protected PrincipalAndInterestToGetBackItem(Parcel in) {
        super(in);
        this.allInterestPrincipal = in.readLong();
        this.monthInterestPrincipal = in.readLong();
    }

    public static final Parcelable.Creator<PrincipalAndInterestToGetBackItem> CREATOR = new Parcelable.Creator<PrincipalAndInterestToGetBackItem>() {
        @Override
        public PrincipalAndInterestToGetBackItem createFromParcel(Parcel source) {
            return new PrincipalAndInterestToGetBackItem(source);
        }

        @Override
        public PrincipalAndInterestToGetBackItem[] newArray(int size) {
            return new PrincipalAndInterestToGetBackItem[size];
        }
    };
}

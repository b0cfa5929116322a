package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The older screens' share: the same thing as entity.app.Share, under the name they import.
 */
public class Share extends com.ralriren.investment.android.entity.app.Share {

    public Share() {
        super();
    }

    protected Share(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel source) {
            return new Share(source);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };
}

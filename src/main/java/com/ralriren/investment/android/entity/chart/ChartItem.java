package com.ralriren.investment.android.entity.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Base of the account chart items: the code that picks the chart and its title. Subclasses add
 * their data after these two fields, in writeToParcel and in their Parcel constructor alike.
 */
public abstract class ChartItem implements Parcelable {

    private String code;
    private String title;

    public ChartItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    protected ChartItem(Parcel in) {
        this.code = in.readString();
        this.title = in.readString();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.title);
    }
}

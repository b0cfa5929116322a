/*
 * Holds an area's code, name and isZxs flag, and can be passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same three fields in the same order: code,
 * name, isZxs. A field added to one must be added to the other at the same position.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A province or city. isZxs 1 marks a municipality, which is its own city.
 */
public class Area implements Parcelable {

    private String code;
    private String name;
    /**
     * 0 unless set, so an Area with no value given reads as not a municipality.
     */
    private int isZxs;

    public Area() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    protected Area(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.isZxs = in.readInt();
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsZxs() {
        return isZxs;
    }

    public void setIsZxs(int isZxs) {
        this.isZxs = isZxs;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeInt(this.isZxs);
    }

    /**
     * Android rebuilds an Area from a parcel through this field, using the reading constructor
     * above.
     */
    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            return new Area(source);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}

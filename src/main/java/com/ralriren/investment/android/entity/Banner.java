/*
 * Holds a banner's picture URL on top of the tap-target fields it inherits from IntentEntity. When
 * parcelled, the inherited fields come first and the picture last; the constructor and
 * writeToParcel must keep that order.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A banner slide: where a tap leads (the IntentEntity fields) and the picture URL.
 */
public class Banner extends IntentEntity {

    private String picture;

    public Banner() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    protected Banner(Parcel in) {
        super(in);
        // Read only after super(in) has read the inherited fields, so it matches the position
        // writeToParcel gives it.
        this.picture = in.readString();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, because the reading constructor calls super(in) before
        // reading the picture.
        super.writeToParcel(dest, flags);
        dest.writeString(this.picture);
    }

    /**
     * Banner has its own creator, so unparcelling builds a Banner through the constructor above
     * and the picture is restored.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}

/*
 * Extends IntentEntity, so each guide entry holds its tap target and adds a bubble count, an
 * analytics code and an icon. Parcelling is chained to the parent. writeToParcel lets IntentEntity
 * write its fields first and then appends bubble, code and image. The Parcel constructor calls
 * super(in) before it reads those three in the same order.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * One entry of the home guide row: where a tap leads (the IntentEntity fields), its icon, the
 * analytics event code and the count shown in its bubble (0 or less: none).
 */
public class HomePageGuideItem extends IntentEntity {

    /**
     * Per the class comment, 0 or less shows no bubble, while 3 shows a bubble with 3.
     */
    private int bubble;
    private String code;
    private String image;

    public HomePageGuideItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    protected HomePageGuideItem(Parcel in) {
        // Must come first because the parent's fields sit at the start of the parcel; reading
        // bubble before it would pick up the parent's first value instead.
        super(in);
        this.bubble = in.readInt();
        this.code = in.readString();
        this.image = in.readString();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getBubble() {
        return bubble;
    }

    public void setBubble(int bubble) {
        this.bubble = bubble;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.bubble);
        dest.writeString(this.code);
        dest.writeString(this.image);
    }

    /**
     * Declared here so that a parcel written by this class is read back through this constructor
     * and yields a HomePageGuideItem with its three extra fields.
     */
    public static final Parcelable.Creator<HomePageGuideItem> CREATOR = new Parcelable.Creator<HomePageGuideItem>() {
        @Override
        public HomePageGuideItem createFromParcel(Parcel source) {
            return new HomePageGuideItem(source);
        }

        @Override
        public HomePageGuideItem[] newArray(int size) {
            return new HomePageGuideItem[size];
        }
    };
}

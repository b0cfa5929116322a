/*
 * Holds a single step of a progress list and can travel in a Parcel. writeToParcel writes title,
 * desc and done, and the Parcel constructor, reached through CREATOR, reads them back in that
 * order. The class implements ProgressResult as well as Parcelable.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * One step of a progress list: title, description and whether it is reached.
 */
public class DefaultProgressResult implements Parcelable, ProgressResult {

    private String title;
    private String desc;
    private boolean done;

    public DefaultProgressResult() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    protected DefaultProgressResult(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        // done travels as one byte: true is written as 1 and false as 0. On reading, any nonzero
        // byte gives true, so a byte of 2 would also read as true.
        this.done = in.readByte() != 0;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.desc);
        // Must stay the third value written, to match the readByte in the constructor.
        dest.writeByte((byte) (this.done ? 1 : 0));
    }

    public static final Parcelable.Creator<DefaultProgressResult> CREATOR = new Parcelable.Creator<DefaultProgressResult>() {
        @Override
        public DefaultProgressResult createFromParcel(Parcel source) {
            return new DefaultProgressResult(source);
        }

        @Override
        public DefaultProgressResult[] newArray(int size) {
            return new DefaultProgressResult[size];
        }
    };
}

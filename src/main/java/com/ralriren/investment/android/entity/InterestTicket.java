/*
 * Holds one interest ticket's id, numeric status and display strings, and lets it travel between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move the seven
 * fields in one fixed order, and CREATOR calls that constructor to rebuild instances or make
 * arrays. The STATUS_ constants give the four status codes 0 to 3 that the status field is meant
 * to hold, but nothing here checks that a stored value is one of them.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 收益券
 */
public class InterestTicket implements Parcelable {
    /**未使用*/
    public static final int STATUS_UNUSED = 0;
    /**冻结*/
    public static final int STATUS_FREEZE = 1;
    /**已使用*/
    public static final int STATUS_USED = 2;
    /**已过期*/
    public static final int STATUS_EXPIRED = 3;

    private long id;
    /**
     * Meant to be compared against the STATUS_ constants; setStatus stores any int unchanged,
     * including values outside 0 to 3.
     */
    private int status;
    private String statusText;
    private String validityPeriod;
    private String type;
    private String usage;
    /**
     * Kept as the string received, so this class does no rate arithmetic or formatting.
     */
    private String raiseInterestRate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getRaiseInterestRate() {
        return raiseInterestRate;
    }

    public void setRaiseInterestRate(String raiseInterestRate) {
        this.raiseInterestRate = raiseInterestRate;
    }

    @Override
    public String toString() {
        return "Item{" +
                "id=" + id +
                ", status=" + status +
                ", statusText='" + statusText + '\'' +
                ", validityPeriod='" + validityPeriod + '\'' +
                ", type='" + type + '\'' +
                ", usage='" + usage + '\'' +
                ", raiseInterestRate='" + raiseInterestRate + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel written by writeToParcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in InterestTicket(Parcel) exactly.
        // Adding, removing or reordering a field on one side only shifts every later value; for
        // example, status would then be read from the bytes written for another field.
        dest.writeLong(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.statusText);
        dest.writeString(this.validityPeriod);
        dest.writeString(this.type);
        dest.writeString(this.usage);
        dest.writeString(this.raiseInterestRate);
    }

    public InterestTicket() {
        // When PatchVerifier.PREVENT_VERIFY is true, Hack.class is referenced and printed. Any
        // Throwable from this, such as a failure to load that class, is caught and dropped, so
        // construction still completes.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them. readString gives back null
     * wherever a null string was written.
     */
    protected InterestTicket(Parcel in) {
        this.id = in.readLong();
        this.status = in.readInt();
        this.statusText = in.readString();
        this.validityPeriod = in.readString();
        this.type = in.readString();
        this.usage = in.readString();
        this.raiseInterestRate = in.readString();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * The platform uses this to rebuild tickets from a Parcel. Its instance initializer runs the
     * same PREVENT_VERIFY check once, when this static field is created during class
     * initialization.
     */
    public static final Parcelable.Creator<InterestTicket> CREATOR = new Parcelable.Creator<InterestTicket>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public InterestTicket createFromParcel(Parcel source) {
            return new InterestTicket(source);
        }

        @Override
        public InterestTicket[] newArray(int size) {
            return new InterestTicket[size];
        }
    };
}

/*
 * Holds one red envelope record (id, amount, status, type, usage, minimum bid amount and three
 * timestamps) and carries it across Android components as a Parcelable. Several setters derive
 * display text as they go: setAmount fills amountText, and each time setter fills its matching
 * text with a Constants formatter. Raw and text fields therefore agree only when set through those
 * setters. The fifteen fields are written and read in one fixed order, and the derived texts
 * travel as stored rather than being recomputed.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.Constants;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.math.BigDecimal;
import java.util.Date;

public class RedEnvelope implements Parcelable {
    private long id;
    /**
     * Raw amount; setAmount divides it by 100 to build amountText.
     */
    private long amount;
    private String couponName;
    private String amountText;// 格式化后的红包面值
    private int status;
    private String statusName;
    private String type;
    /**
     * beginTime, expireTime and expiredTime are epoch milliseconds, since each is passed straight
     * to new Date(long).
     */
    private long beginTime;
    private long expireTime;
    private long expiredTime;
    private String beginTimeText;
    private String expireTimeText;
    /**
     * Filled by setExpiredTime or replaced directly by setExpiredTimeText; whichever runs last
     * wins.
     */
    private String expiredTimeText;
    private String usage;
    private long minBidAmount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
        // Divides by 100 at scale 0 with ROUND_DOWN, which truncates toward zero: 1999 gives "19",
        // 99 gives "0", and -150 gives "-1". Nothing else recomputes amountText, so it stays null
        // until this runs unless it was restored from a parcel.
        this.amountText = BigDecimal.valueOf(amount).divide(new BigDecimal("100"), 0, BigDecimal.ROUND_DOWN).toString();
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getAmountText() {
        return amountText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        // The text tracks beginTime only when set through this method.
        this.beginTimeText = Constants.SDF_YYYY_MM_DD_SLASH.format(new Date(beginTime));
    }

    public String getBeginTimeText() {
        return beginTimeText;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        // Uses the same formatter as beginTimeText.
        this.expireTimeText = Constants.SDF_YYYY_MM_DD_SLASH.format(new Date(expireTime));
    }

    public String getExpireTimeText() {
        return expireTimeText;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public long getMinBidAmount() {
        return minBidAmount;
    }

    public void setMinBidAmount(long minBidAmount) {
        this.minBidAmount = minBidAmount;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
        // Uses SDF_YYYY_MM_DD, a different Constants formatter than the begin and expire times, so
        // this text may be laid out differently from the other two.
        this.expiredTimeText = Constants.SDF_YYYY_MM_DD.format(new Date(expiredTime));
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getExpiredTimeText() {
        return expiredTimeText;
    }

    /**
     * Replaces the derived text without touching expiredTime, so the two can disagree until
     * setExpiredTime runs again.
     */
    public void setExpiredTimeText(String expiredTimeText) {
        this.expiredTimeText = expiredTimeText;
    }

    @Override
    public String toString() {
        return "RedEnvelope{" +
                "amount=" + amount +
                ", id='" + id + '\'' +
                ", status=" + status +
                ", statusName='" + statusName + '\'' +
                ", type='" + type + '\'' +
                ", beginTime=" + beginTime +
                ", expireTime=" + expireTime +
                ", expiredTime=" + expiredTime +
                ", beginTimeText='" + beginTimeText + '\'' +
                ", expireTimeText='" + expireTimeText + '\'' +
                ", expiredTimeText=" + expiredTimeText +
                ", usage='" + usage + '\'' +
                ", minBidAmount=" + minBidAmount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order: RedEnvelope(Parcel) reads these fifteen values in exactly this sequence. Any
        // change here must be mirrored there, or later fields are read as the wrong type.
        dest.writeLong(this.id);
        dest.writeLong(this.amount);
        dest.writeString(this.couponName);
        dest.writeString(this.amountText);
        dest.writeInt(this.status);
        dest.writeString(this.statusName);
        dest.writeString(this.type);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.expireTime);
        dest.writeLong(this.expiredTime);
        // The formatted texts are written as held, so the receiver sees the sender's strings, not
        // ones regenerated from the times.
        dest.writeString(this.beginTimeText);
        dest.writeString(this.expireTimeText);
        dest.writeString(this.expiredTimeText);
        dest.writeString(this.usage);
        dest.writeLong(this.minBidAmount);
    }

    public RedEnvelope() {
        // Only when PatchVerifier.PREVENT_VERIFY is true, this prints Hack.class; any Throwable is
        // swallowed, so the constructor never fails here.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Assigns fields directly in writeToParcel's order, bypassing the deriving setters, so
     * amountText and the time texts are restored as sent.
     */
    protected RedEnvelope(Parcel in) {
        this.id = in.readLong();
        this.amount = in.readLong();
        this.couponName = in.readString();
        this.amountText = in.readString();
        this.status = in.readInt();
        this.statusName = in.readString();
        this.type = in.readString();
        this.beginTime = in.readLong();
        this.expireTime = in.readLong();
        this.expiredTime = in.readLong();
        this.beginTimeText = in.readString();
        this.expireTimeText = in.readString();
        this.expiredTimeText = in.readString();
        this.usage = in.readString();
        this.minBidAmount = in.readLong();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * The platform uses this to rebuild RedEnvelope objects and arrays from parcels; its
     * initializer runs the guarded Hack.class reference once.
     */
    public static final Parcelable.Creator<RedEnvelope> CREATOR = new Parcelable.Creator<RedEnvelope>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public RedEnvelope createFromParcel(Parcel source) {
            return new RedEnvelope(source);
        }

        @Override
        public RedEnvelope[] newArray(int size) {
            return new RedEnvelope[size];
        }
    };
}

/*
 * Holds a profit, a total amount and an available amount as ints, plus expected time and income
 * date tip strings. It implements Parcelable so the object can travel inside an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order: int,
 * int, string, int, string. This matters because a Parcel is read back one value after another,
 * with no field names. CREATOR is what Android uses to rebuild single instances and arrays.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class XjgPrepareRedeem implements Parcelable {

    private int profit;
    private int totalAmount;
    private String expectedTime;
    private int availAmount;
    private String incomeDateTip;

    public XjgPrepareRedeem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Changing the order or adding
     * a field in only one of the two methods shifts every later read. For example, swapping the
     * totalAmount and availAmount reads here would silently exchange their values.
     */
    protected XjgPrepareRedeem(Parcel in) {
        profit = in.readInt();
        totalAmount = in.readInt();
        expectedTime = in.readString();
        availAmount = in.readInt();
        incomeDateTip = in.readString();
        // The guarded Hack reference runs after the fields are read, so it does not affect the
        // Parcel position.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence must stay in step with the Parcel constructor above, since each read takes
        // the next value in turn.
        dest.writeInt(profit);
        dest.writeInt(totalAmount);
        dest.writeString(expectedTime);
        dest.writeInt(availAmount);
        dest.writeString(incomeDateTip);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor or another special object that
        // the Parcelable contract needs flagged.
        return 0;
    }

    /**
     * Android's Parcelable mechanism looks for a public static final field named CREATOR, so this
     * name and these modifiers must stay as they are.
     */
    public static final Creator<XjgPrepareRedeem> CREATOR = new Creator<XjgPrepareRedeem>() {
        {
            // This initializer block runs once, when CREATOR is built during class initialization.
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public XjgPrepareRedeem createFromParcel(Parcel in) {
            return new XjgPrepareRedeem(in);
        }

        @Override
        public XjgPrepareRedeem[] newArray(int size) {
            // Returns an array of the requested size with every slot null, ready for the framework
            // to fill.
            return new XjgPrepareRedeem[size];
        }
    };

    public int getProfit() {
        return profit;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getExpectedTime() {
        return expectedTime;
    }

    public void setExpectedTime(String expectedTime) {
        this.expectedTime = expectedTime;
    }

    public int getAvailAmount() {
        return availAmount;
    }

    public void setAvailAmount(int availAmount) {
        this.availAmount = availAmount;
    }

    public String getIncomeDateTip() {
        return incomeDateTip;
    }

    public void setIncomeDateTip(String incomeDateTip) {
        this.incomeDateTip = incomeDateTip;
    }

    @Override
    public String toString() {
        return "XjgPrepareRedeem{" +
                "profit=" + profit +
                ", totalAmount=" + totalAmount +
                ", expectedTime='" + expectedTime + '\'' +
                ", availAmount=" + availAmount +
                ", incomeDateTip='" + incomeDateTip + '\'' +
                '}';
    }
}

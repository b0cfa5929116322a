/*
 * Describes one bank card entry: bank name and code, card number, a limit amount, a start/end time
 * pair, a use type, an icon and a hint. It is passed between Android components as a Parcelable.
 * equals and hashCode rest on bankCode alone, so two entries with different card ids or numbers
 * but the same bank code compare equal and collide as HashSet members or map keys. writeToParcel
 * and the Parcel constructor must keep the same ten-field order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class InvestBankEntity implements Parcelable {
    private long bankCardId;
    private String bankName;
    private String bankCode;
    private String cardNumber;
    /**
     * A long that is stored and parcelled as given, with no unit conversion in this class.
     */
    private long limitAmount;
    private String startTime;
    private String endTime;
    private int useType;
    private String icon;
    /**
     * Has no accessor here. It is filled only by the Parcel constructor and appears in
     * writeToParcel and toString.
     */
    private String hint;

    public InvestBankEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Sets only name and code, and every other field keeps its default of 0 or null. That is
     * enough for equals and hashCode, which read only bankCode.
     */
    public InvestBankEntity(String bankName, String bankCode) {
        this.bankName = bankName;
        this.bankCode = bankCode;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public long getBankCardId() {
        return bankCardId;
    }

    public void setBankCardId(long bankCardId) {
        this.bankCardId = bankCardId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public long getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(long limitAmount) {
        this.limitAmount = limitAmount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Two entries are equal when both bankCode values are null or both are equal strings. The
     * classes must match exactly, so a subclass instance never equals a plain InvestBankEntity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        InvestBankEntity that = (InvestBankEntity) o;

        return bankCode != null ? bankCode.equals(that.bankCode) : that.bankCode == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal bank codes give equal hashes, and a null code hashes to 0.
        // Changing bankCode while the object is held in a hash-based collection breaks lookups for
        // it.
        return bankCode != null ? bankCode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "InvestBankEntity{" +
                "bankCardId='" + bankCardId + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankCode='" + bankCode + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", limitAmount=" + limitAmount +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", useType=" + useType +
                ", icon='" + icon + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match InvestBankEntity(Parcel): a long, three strings, a long, two
        // strings, an int and two strings. Reordering one side without the other misreads every
        // later field.
        dest.writeLong(this.bankCardId);
        dest.writeString(this.bankName);
        dest.writeString(this.bankCode);
        dest.writeString(this.cardNumber);
        dest.writeLong(this.limitAmount);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.useType);
        dest.writeString(this.icon);
        dest.writeString(this.hint);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, including the hint field.
     */
    protected InvestBankEntity(Parcel in) {
        this.bankCardId = in.readLong();
        this.bankName = in.readString();
        this.bankCode = in.readString();
        this.cardNumber = in.readString();
        this.limitAmount = in.readLong();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.useType = in.readInt();
        this.icon = in.readString();
        this.hint = in.readString();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Platform entry point for rebuilding instances. newArray only allocates an array of the given
     * size filled with nulls.
     */
    public static final Parcelable.Creator<InvestBankEntity> CREATOR = new Parcelable.Creator<InvestBankEntity>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public InvestBankEntity createFromParcel(Parcel source) {
            return new InvestBankEntity(source);
        }

        @Override
        public InvestBankEntity[] newArray(int size) {
            return new InvestBankEntity[size];
        }
    };
}

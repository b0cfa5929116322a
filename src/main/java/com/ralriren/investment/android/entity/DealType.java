/*
 * Holds one user's recharge and withdrawal binding details (binding flags, real name, separate
 * recharge and withdrawal card numbers and bank names, two bank codes, an icon and a mobile
 * string) and moves them between Android components as a Parcelable. Callers fill it through the
 * setters, or rebuild it from a Parcel through CREATOR, which calls the protected Parcel
 * constructor. writeToParcel and that constructor must handle the thirteen fields in the same
 * order and with the same read and write types, or every later value lands in the wrong field.
 * Both constructors run the same PatchVerifier.PREVENT_VERIFY check.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 充值提现绑定bean
 */
public class DealType implements Parcelable {
    /**
     * Plain int codes 0 and 1 for callers to compare against; the class stores its int fields
     * without checking them against these values.
     */
    public static final int RECHARGE_TYPE_LL = 0;
    public static final int RECHARGE_TYPE_JD = 1;

    /**
     * Stored and parceled without any range check. In the parcel it comes after icon, not first,
     * so its position differs from the declaration order.
     */
    private int bandType;
    private int userType;//用户是否绑卡标记 0未绑卡 1绑卡（只做标记）
    private int isfirstCharge;//是否是首次充值 0 不是首次 1 是首次（只做标记）
    private String realName;
    private String rechargeBankcardNo;
    private String withdrawBankcardNo;
    private String rechargeBankName;
    private String withdrawBankName;

    /**
     * Like the other int flags, any value is accepted by the setter and round-trips through the
     * parcel unchanged.
     */
    private int currentUseType;
    private String llbankCode;
    private String jdbankCode;
    private String icon;
    private String jdmobile;

    public int getBandType() {
        return bandType;
    }

    public void setBandType(int bandType) {
        this.bandType = bandType;
    }

    public int getCurrentUseType() {
        return currentUseType;
    }

    public void setCurrentUseType(int currentUseType) {
        this.currentUseType = currentUseType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsfirstCharge() {
        return isfirstCharge;
    }

    public void setIsfirstCharge(int isfirstCharge) {
        this.isfirstCharge = isfirstCharge;
    }

    public String getJdbankCode() {
        return jdbankCode;
    }

    public void setJdbankCode(String jdbankCode) {
        this.jdbankCode = jdbankCode;
    }

    public String getJdmobile() {
        return jdmobile;
    }

    public void setJdmobile(String jdmobile) {
        this.jdmobile = jdmobile;
    }

    public String getLlbankCode() {
        return llbankCode;
    }

    public void setLlbankCode(String llbankCode) {
        this.llbankCode = llbankCode;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRechargeBankcardNo() {
        return rechargeBankcardNo;
    }

    public void setRechargeBankcardNo(String rechargeBankcardNo) {
        this.rechargeBankcardNo = rechargeBankcardNo;
    }

    public String getRechargeBankName() {
        return rechargeBankName;
    }

    public void setRechargeBankName(String rechargeBankName) {
        this.rechargeBankName = rechargeBankName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getWithdrawBankcardNo() {
        return withdrawBankcardNo;
    }

    public void setWithdrawBankcardNo(String withdrawBankcardNo) {
        this.withdrawBankcardNo = withdrawBankcardNo;
    }

    public String getWithdrawBankName() {
        return withdrawBankName;
    }

    public void setWithdrawBankName(String withdrawBankName) {
        this.withdrawBankName = withdrawBankName;
    }

    /**
     * Leaves every int at 0 and every String at null until the setters run.
     */
    public DealType() {
        // references Hack so the class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            // When the flag is true, printing Hack.class forces a reference to that class. Any
            // Throwable it raises is caught and ignored, so the flag never makes construction
            // fail.
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public int describeContents() {
        // 0 means the flattened data carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: userType, isfirstCharge, five strings, currentUseType,
        // llbankCode, jdbankCode, icon, bandType, jdmobile. The Parcel constructor reads exactly
        // this sequence.
        dest.writeInt(this.userType);
        dest.writeInt(this.isfirstCharge);
        dest.writeString(this.realName);
        dest.writeString(this.rechargeBankcardNo);
        dest.writeString(this.withdrawBankcardNo);
        dest.writeString(this.rechargeBankName);
        dest.writeString(this.withdrawBankName);
        dest.writeInt(this.currentUseType);
        dest.writeString(this.llbankCode);
        dest.writeString(this.jdbankCode);
        dest.writeString(this.icon);
        dest.writeInt(this.bandType);
        dest.writeString(this.jdmobile);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. A new field needs the matching
     * read and write at the same position in both methods. A null string written with writeString
     * comes back as null.
     */
    protected DealType(Parcel in) {
        this.userType = in.readInt();
        this.isfirstCharge = in.readInt();
        this.realName = in.readString();
        this.rechargeBankcardNo = in.readString();
        this.withdrawBankcardNo = in.readString();
        this.rechargeBankName = in.readString();
        this.withdrawBankName = in.readString();
        this.currentUseType = in.readInt();
        this.llbankCode = in.readString();
        this.jdbankCode = in.readString();
        this.icon = in.readString();
        this.bandType = in.readInt();
        this.jdmobile = in.readString();
        // Same flag check as the no-arg constructor, so objects rebuilt from a Parcel go through
        // it too.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Android finds this static field by name to unparcel DealType. Its instance initializer runs
     * the flag check once, when CREATOR is built during class initialization.
     */
    public static final Creator<DealType> CREATOR = new Creator<DealType>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public DealType createFromParcel(Parcel source) {
            return new DealType(source);
        }

        @Override
        public DealType[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, for typed-array
            // unparceling.
            return new DealType[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, with strings quoted and unset strings shown as null.
        return "DealType{" +
                "bandType=" + bandType +
                ", userType=" + userType +
                ", isfirstCharge=" + isfirstCharge +
                ", realName='" + realName + '\'' +
                ", rechargeBankcardNo='" + rechargeBankcardNo + '\'' +
                ", withdrawBankcardNo='" + withdrawBankcardNo + '\'' +
                ", rechargeBankName='" + rechargeBankName + '\'' +
                ", withdrawBankName='" + withdrawBankName + '\'' +
                ", currentUseType=" + currentUseType +
                ", llbankCode='" + llbankCode + '\'' +
                ", jdbankCode='" + jdbankCode + '\'' +
                ", icon='" + icon + '\'' +
                ", jdmobile='" + jdmobile + '\'' +
                '}';
    }
}

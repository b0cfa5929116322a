/*
 * Describes one bank card entry, with holder name, bank, card number, bound mobile, location,
 * branch and several int flags, and passes it between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor walk the same twenty fields in one fixed
 * order, and CREATOR calls that constructor to rebuild objects, so these three must change
 * together. Some getters normalise missing data: the bank name turns null into an empty string,
 * and the limit is offered as text defaulting to "0" and as a double defaulting to
 * Double.MAX_VALUE.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class MyBankInfoEntity implements Parcelable {

    private String id5;
    private String id5status;
    private String bindType;
    private String realName;
    private String bankName;
    private String bankCode;
    /**
     * bankCardId is the only long field. It is written with writeLong and read with readLong, and
     * changing its type on only one side would shift every value read after it.
     */
    private long bankCardId;
    private String cardBindMobile;
    private String bankCardNo;
    private String icon;
    private String limitAmount;
    private int provinceId;
    private String province;
    private int cityId;
    private String city;
    private String branchId;
    private String branchName;
    private int unbindButton;
    private int convenientButton;

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public long getBankCardId() {
        return bankCardId;
    }

    public void setBankCardId(long bankCardId) {
        this.bankCardId = bankCardId;
    }

    public String getId5status() {
        return id5status;
    }

    public void setId5status(String id5status) {
        this.id5status = id5status;
    }

    public int getUnbindButton() {
        return unbindButton;
    }

    public void setUnbindButton(int unbindButton) {
        this.unbindButton = unbindButton;
    }

    public String getId5() {
        return id5;
    }

    public void setId5(String id5) {
        this.id5 = id5;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * Returns "" instead of null so callers can display or concatenate the name without a null
     * check. A stored empty string is returned as is.
     */
    public String getBankName() {
        return bankName == null ? "" : bankName;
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

    public String getCardBindMobile() {
        return cardBindMobile;
    }

    public void setCardBindMobile(String cardBindMobile) {
        this.cardBindMobile = cardBindMobile;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Calling equals on the literal makes a null bindType yield false instead of throwing. Only
     * exactly "2" or "3" count, so "1", " 2" or null all give false.
     */
    public boolean isBindCard() {
        return "2".equals(bindType) || "3".equals(bindType);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either yields "0". Any other text,
     * even a non-numeric one, is returned unchanged.
     */
    public String getLimitAmount() {
        return TextUtils.isEmpty(limitAmount) ? "0" : limitAmount;
    }

    /**
     * Starts at Double.MAX_VALUE and replaces it only when limitAmount is non-empty and parses. So
     * "5000" gives 5000.0, while null, "" or "abc" all give Double.MAX_VALUE, which every real
     * amount compares below.
     */
    public double getLimitAmountDouble() {
        double limitAmountDouble = Double.MAX_VALUE;
        if (!TextUtils.isEmpty(limitAmount)) {
            try {
                limitAmountDouble = Double.parseDouble(limitAmount);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return limitAmountDouble;
    }

    public void setLimitAmount(String limitAmount) {
        this.limitAmount = limitAmount;
    }

    /**
     * subBranchButton is declared here, apart from the other fields, but it is still the last
     * value written to and read from the parcel.
     */
    private int subBranchButton;

    public int getConvenientButton() {
        return convenientButton;
    }

    public void setConvenientButton(int convenientButton) {
        this.convenientButton = convenientButton;
    }

    public int getSubBranchButton() {
        return subBranchButton;
    }

    public void setSubBranchButton(int subBranchButton) {
        this.subBranchButton = subBranchButton;
    }

    @Override
    public String toString() {
        return "MyBankInfoEntity{" +
                "id5='" + id5 + '\'' +
                ", id5status='" + id5status + '\'' +
                ", bindType='" + bindType + '\'' +
                ", realName='" + realName + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankCode='" + bankCode + '\'' +
                ", bankCardId=" + bankCardId +
                ", cardBindMobile='" + cardBindMobile + '\'' +
                ", bankCardNo='" + bankCardNo + '\'' +
                ", icon='" + icon + '\'' +
                ", limitAmount='" + limitAmount + '\'' +
                ", provinceId=" + provinceId +
                ", province='" + province + '\'' +
                ", cityId=" + cityId +
                ", city='" + city + '\'' +
                ", branchId=" + branchId +
                ", branchName='" + branchName + '\'' +
                ", unbindButton=" + unbindButton +
                ", convenientButton=" + convenientButton +
                ", subBranchButton=" + subBranchButton +
                '}';
    }

    /**
     * Android rebuilds objects through this static CREATOR field: createFromParcel delegates to
     * the protected Parcel constructor, and newArray returns a typed array of the requested size
     * with every slot null.
     */
    public static final Parcelable.Creator<MyBankInfoEntity> CREATOR = new Parcelable.Creator<MyBankInfoEntity>() {
        {
            // This instance initializer of the anonymous Creator runs the PatchVerifier check
            // once, when CREATOR is created during class initialisation.
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public MyBankInfoEntity createFromParcel(Parcel source) {
            return new MyBankInfoEntity(source);
        }

        @Override
        public MyBankInfoEntity[] newArray(int size) {
            return new MyBankInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel contents hold no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is sequential and untagged, so the order and type of these writes form the
        // wire format. Adding a field here requires a matching read at the same position in the
        // Parcel constructor.
        dest.writeString(this.id5);
        dest.writeString(this.id5status);
        dest.writeString(this.bindType);
        dest.writeString(this.realName);
        dest.writeString(this.bankName);
        dest.writeString(this.bankCode);
        dest.writeLong(this.bankCardId);
        dest.writeString(this.cardBindMobile);
        dest.writeString(this.bankCardNo);
        dest.writeString(this.icon);
        dest.writeString(this.limitAmount);
        dest.writeInt(this.provinceId);
        dest.writeString(this.province);
        dest.writeInt(this.cityId);
        dest.writeString(this.city);
        dest.writeString(this.branchId);
        dest.writeString(this.branchName);
        dest.writeInt(this.unbindButton);
        dest.writeInt(this.convenientButton);
        dest.writeInt(this.subBranchButton);
    }

    /**
     * Leaves every field null or 0 for setters to fill. This is the only public way to build an
     * instance outside of unparcelling.
     */
    public MyBankInfoEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. A mismatch would silently
     * put values in the wrong fields or misread int and string slots. The PatchVerifier check runs
     * only after all fields are restored.
     */
    protected MyBankInfoEntity(Parcel in) {
        this.id5 = in.readString();
        this.id5status = in.readString();
        this.bindType = in.readString();
        this.realName = in.readString();
        this.bankName = in.readString();
        this.bankCode = in.readString();
        this.bankCardId = in.readLong();
        this.cardBindMobile = in.readString();
        this.bankCardNo = in.readString();
        this.icon = in.readString();
        this.limitAmount = in.readString();
        this.provinceId = in.readInt();
        this.province = in.readString();
        this.cityId = in.readInt();
        this.city = in.readString();
        this.branchId = in.readString();
        this.branchName = in.readString();
        this.unbindButton = in.readInt();
        this.convenientButton = in.readInt();
        this.subBranchButton = in.readInt();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }
}

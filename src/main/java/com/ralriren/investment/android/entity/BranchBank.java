/*
 * Holds one bank branch as plain fields and carries it between Android components as a Parcelable.
 * writeToParcel writes the int id and then seven strings in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. For SearchParcelable
 * it returns the branch name as the text to match, and it adds no other logic.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A bank branch: its id and name, the bank, and the province and city it is in.
 */
public class BranchBank implements Parcelable, SearchParcelable {

    /**
     * Goes into the parcel first and as an int; every other field follows as a string.
     */
    private int id;
    private String bankCode;
    private String bankName;
    private String branchName;
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;

    /**
     * Leaves every field null or 0. When PatchVerifier.PREVENT_VERIFY is true it prints
     * Hack.class, and any Throwable from that is caught and dropped, so construction does not fail
     * on it.
     */
    public BranchBank() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Reads must follow the write order exactly: id, bankCode, bankName, branchName, provinceCode,
     * provinceName, cityCode, cityName. A Parcel keeps no field names, so two swapped reads would
     * quietly put each value in the other's field.
     */
    protected BranchBank(Parcel in) {
        this.id = in.readInt();
        this.bankCode = in.readString();
        this.bankName = in.readString();
        this.branchName = in.readString();
        this.provinceCode = in.readString();
        this.provinceName = in.readString();
        this.cityCode = in.readString();
        this.cityName = in.readString();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /** Searched by branch name. */
    @Override
    public String getSearchableString() {
        // Null when branchName was never set or was parcelled as null.
        return branchName;
    }

    @Override
    public int describeContents() {
        // 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.bankCode);
        dest.writeString(this.bankName);
        dest.writeString(this.branchName);
        dest.writeString(this.provinceCode);
        dest.writeString(this.provinceName);
        dest.writeString(this.cityCode);
        dest.writeString(this.cityName);
    }

    /**
     * Android finds this static field by its name to rebuild BranchBank objects; newArray only
     * allocates, so every slot starts null.
     */
    public static final Parcelable.Creator<BranchBank> CREATOR = new Parcelable.Creator<BranchBank>() {
        @Override
        public BranchBank createFromParcel(Parcel source) {
            return new BranchBank(source);
        }

        @Override
        public BranchBank[] newArray(int size) {
            return new BranchBank[size];
        }
    };
}

/*
 * Holds a bank's name, icon, jdbankCode and useType, and can be passed between components as a
 * Parcelable. The four fields are written in the order bankName, icon, jdbankCode, useType, and
 * the Parcel constructor reads them back in that same order. Any field change has to keep the two
 * in step, or later values come back shifted into the wrong fields.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A bank that a card can be bound for; useType 1 means it can be used.
 */
public class BankEntity implements Parcelable {

    private String bankName;
    private String icon;
    private String jdbankCode;
    /**
     * An int that defaults to 0 when no value is set, so an unset bank does not count as usable
     * under the rule that 1 means usable.
     */
    private int useType;

    public BankEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    protected BankEntity(Parcel in) {
        this.bankName = in.readString();
        this.icon = in.readString();
        this.jdbankCode = in.readString();
        this.useType = in.readInt();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getJdbankCode() {
        return jdbankCode;
    }

    public void setJdbankCode(String jdbankCode) {
        this.jdbankCode = jdbankCode;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bankName);
        dest.writeString(this.icon);
        dest.writeString(this.jdbankCode);
        dest.writeInt(this.useType);
    }

    /**
     * Android rebuilds a BankEntity from a parcel through this field, using the reading
     * constructor above.
     */
    public static final Parcelable.Creator<BankEntity> CREATOR = new Parcelable.Creator<BankEntity>() {
        @Override
        public BankEntity createFromParcel(Parcel source) {
            return new BankEntity(source);
        }

        @Override
        public BankEntity[] newArray(int size) {
            return new BankEntity[size];
        }
    };
}

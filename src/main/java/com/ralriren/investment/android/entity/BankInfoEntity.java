/*
 * Holds a bank's code, icon and name for picking one from a list. Unlike BankEntity it is not
 * Parcelable, so it cannot be put into an Intent or Bundle as it is.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A bank to pick: code, icon URL and name.
 */
public class BankInfoEntity {

    /**
     * All three fields are null until their setters are called.
     */
    private String bankCode;
    private String bankIcon;
    private String bankName;

    public BankInfoEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}

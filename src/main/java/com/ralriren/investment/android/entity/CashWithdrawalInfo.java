/*
 * Holds what the withdrawal screen needs for two accounts side by side. Each account has a
 * balance, a count of binding attempts, a card status flag and a card, which the nested BankInfo
 * describes. Both classes only get and set values, and every field stays null, 0 or false until a
 * setter fills it. Neither class implements Parcelable or Serializable.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * What the withdrawal screen shows for both accounts (huli = financing, p2p): balances in
 * cents, whether the card is usable, the binding attempts left and the cards.
 */
public class CashWithdrawalInfo {

    private String hint;
    private String id5;
    private String realName;
    /**
     * Per the class comment these are in cents, so 12345 stands for 123.45; this class does no
     * conversion to a display amount.
     */
    private long huliCurrentBalance;
    private long p2pCurrentBalance;
    /**
     * Binding attempts left for each account, per the class comment; nothing here limits or counts
     * them down.
     */
    private int huliBindTimes;
    private int p2pBindTimes;
    /**
     * Whether each account's card is usable; false until set.
     */
    private boolean huliBankStatus;
    private boolean p2pBankStatus;
    /**
     * Null until set, so a caller that reads an account's card must handle an account with no
     * card.
     */
    private CashWithdrawalInfo.BankInfo huliBankInfo;
    private CashWithdrawalInfo.BankInfo p2pBankInfo;

    /**
     * When PatchVerifier.PREVENT_VERIFY is true it prints Hack.class; any Throwable from that is
     * caught and dropped.
     */
    public CashWithdrawalInfo() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getId5() {
        return id5;
    }

    public void setId5(String id5) {
        this.id5 = id5;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public long getHuliCurrentBalance() {
        return huliCurrentBalance;
    }

    public void setHuliCurrentBalance(long huliCurrentBalance) {
        this.huliCurrentBalance = huliCurrentBalance;
    }

    public long getP2pCurrentBalance() {
        return p2pCurrentBalance;
    }

    public void setP2pCurrentBalance(long p2pCurrentBalance) {
        this.p2pCurrentBalance = p2pCurrentBalance;
    }

    public int getHuliBindTimes() {
        return huliBindTimes;
    }

    public void setHuliBindTimes(int huliBindTimes) {
        this.huliBindTimes = huliBindTimes;
    }

    public int getP2pBindTimes() {
        return p2pBindTimes;
    }

    public void setP2pBindTimes(int p2pBindTimes) {
        this.p2pBindTimes = p2pBindTimes;
    }

    public boolean isHuliBankStatus() {
        return huliBankStatus;
    }

    public void setHuliBankStatus(boolean huliBankStatus) {
        this.huliBankStatus = huliBankStatus;
    }

    public boolean isP2pBankStatus() {
        return p2pBankStatus;
    }

    public void setP2pBankStatus(boolean p2pBankStatus) {
        this.p2pBankStatus = p2pBankStatus;
    }

    public CashWithdrawalInfo.BankInfo getHuliBankInfo() {
        return huliBankInfo;
    }

    public void setHuliBankInfo(CashWithdrawalInfo.BankInfo huliBankInfo) {
        this.huliBankInfo = huliBankInfo;
    }

    public CashWithdrawalInfo.BankInfo getP2pBankInfo() {
        return p2pBankInfo;
    }

    public void setP2pBankInfo(CashWithdrawalInfo.BankInfo p2pBankInfo) {
        this.p2pBankInfo = p2pBankInfo;
    }

    /**
     * The withdrawal card of one account and its branch.
     */
    public static class BankInfo {

        /**
         * The card record id is a long, branchId is a String, and cityId and provinceId are ints,
         * so moving values between these fields needs a conversion.
         */
        private long id;
        private String bankCardNo;
        private String bankCode;
        private String bankName;
        private String icon;
        private String branchId;
        private String branchName;
        /**
         * city and province hold names, while cityId and provinceId hold the matching numbers;
         * each is set on its own and nothing here keeps the pairs consistent.
         */
        private String city;
        private String province;
        private int cityId;
        private int provinceId;

        public BankInfo() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getBankCardNo() {
            return bankCardNo;
        }

        public void setBankCardNo(String bankCardNo) {
            this.bankCardNo = bankCardNo;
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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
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

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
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

        public int getProvinceId() {
            return provinceId;
        }

        public void setProvinceId(int provinceId) {
            this.provinceId = provinceId;
        }
    }
}

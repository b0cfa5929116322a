/*
 * Holds one snapshot of a user's account funds as plain fields with getters and setters. The
 * fields fall into three groups, marked by the suffixes Huli, P2P and Xjg, plus overall totals. No
 * method links one field to another: nothing parses, sums or checks that a group total matches its
 * parts. Most amounts are strings kept exactly as set. Two are longs (allGainAmount and
 * willGainInterest), and each has its own description string that is stored on its own. No setter
 * checks its input, so a null stays null and later prints as 'null' in toString.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/** 账户资金(即“我的钱”)
 */
public class MyMoney {
    /** 活利投账户总资金 */
    private String currentCapital;
    /** 活利投资金合计 */
    private String amountHuli;
    /** 活利投账户待收本金 */
    private String willGainPrincipalForHuli;
    /** 活利投冻结金额 */
    private String blockedBalanceHuli;
    /** 活利投可赎回金额 */
    private String currentBalanceHuli;


    /** 资金合计 */
    private String amountP2P;
    /** 待收本金 */
    private String willGainPrincipalForP2P;
    /** 冻结金额*/
    private String blockedBalanceP2P;
    /** 可用余额 */
    private String currentBalanceP2P;

    /** 现金管账户总资金 */
    private String amountXjg;
    /** 待收本金 */
    private String willGainPrincipalForXjg;
    /** 冻结金额 */
    private String blockedBalanceXjg;
    /** 赎回中的金额 */
    private String redeemingBalanceXjg;

    /** 总投资额 */
    private String amount;
    /** 累计赚取金额 */
    private long allGainAmount;
    /** 累计赚取金额描述 */
    private String allGainAmountDesc;
    /** 待收利息*/
    private long willGainInterest;
    /** 待收利息描述 */
    private String willGainInterestDesc;

    /**
     * Leaves every field at its default value: null for the strings and 0 for the two longs. When
     * PatchVerifier.PREVENT_VERIFY is true, it prints Hack.class to standard output inside a try
     * that swallows any Throwable, so a failure there never stops the object from being built.
     */
    public MyMoney() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Returns the string exactly as it was set, with no formatting or parsing; it is null until
     * setCurrentCapital is called.
     */
    public String getCurrentCapital() {
        return currentCapital;
    }

    public void setCurrentCapital(String currentCapital) {
        this.currentCapital = currentCapital;
    }

    public String getAmountHuli() {
        return amountHuli;
    }

    public void setAmountHuli(String amountHuli) {
        this.amountHuli = amountHuli;
    }

    public String getWillGainPrincipalForHuli() {
        return willGainPrincipalForHuli;
    }

    public void setWillGainPrincipalForHuli(String willGainPrincipalForHuli) {
        this.willGainPrincipalForHuli = willGainPrincipalForHuli;
    }

    public String getBlockedBalanceHuli() {
        return blockedBalanceHuli;
    }

    public void setBlockedBalanceHuli(String blockedBalanceHuli) {
        this.blockedBalanceHuli = blockedBalanceHuli;
    }

    public String getCurrentBalanceHuli() {
        return currentBalanceHuli;
    }

    public void setCurrentBalanceHuli(String currentBalanceHuli) {
        this.currentBalanceHuli = currentBalanceHuli;
    }

    public String getAmountP2P() {
        return amountP2P;
    }

    public void setAmountP2P(String amountP2P) {
        this.amountP2P = amountP2P;
    }

    public String getWillGainPrincipalForP2P() {
        return willGainPrincipalForP2P;
    }

    public void setWillGainPrincipalForP2P(String willGainPrincipalForP2P) {
        this.willGainPrincipalForP2P = willGainPrincipalForP2P;
    }

    public String getBlockedBalanceP2P() {
        return blockedBalanceP2P;
    }

    public void setBlockedBalanceP2P(String blockedBalanceP2P) {
        this.blockedBalanceP2P = blockedBalanceP2P;
    }

    public String getCurrentBalanceP2P() {
        return currentBalanceP2P;
    }

    public void setCurrentBalanceP2P(String currentBalanceP2P) {
        this.currentBalanceP2P = currentBalanceP2P;
    }

    /**
     * amount is stored apart from amountHuli, amountP2P and amountXjg and is never worked out from
     * them. A caller that changes the group amounts must also set amount itself, or the two will
     * disagree.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * The amount is a long with no unit fixed here. Its display text lives in allGainAmountDesc,
     * which this setter does not touch. If only one of the two is set, they can differ, for
     * example allGainAmount=0 next to a description that was filled in.
     */
    public long getAllGainAmount() {
        return allGainAmount;
    }

    public void setAllGainAmount(long allGainAmount) {
        this.allGainAmount = allGainAmount;
    }

    public String getAllGainAmountDesc() {
        return allGainAmountDesc;
    }

    public void setAllGainAmountDesc(String allGainAmountDesc) {
        this.allGainAmountDesc = allGainAmountDesc;
    }

    /**
     * Pairs with willGainInterestDesc in the same way allGainAmount pairs with allGainAmountDesc:
     * the number and its text are set separately.
     */
    public long getWillGainInterest() {
        return willGainInterest;
    }

    public void setWillGainInterest(long willGainInterest) {
        this.willGainInterest = willGainInterest;
    }

    public String getWillGainInterestDesc() {
        return willGainInterestDesc;
    }

    public void setWillGainInterestDesc(String willGainInterestDesc) {
        this.willGainInterestDesc = willGainInterestDesc;
    }

    public String getAmountXjg() {
        return amountXjg;
    }

    public void setAmountXjg(String amountXjg) {
        this.amountXjg = amountXjg;
    }

    public String getWillGainPrincipalForXjg() {
        return willGainPrincipalForXjg;
    }

    public void setWillGainPrincipalForXjg(String willGainPrincipalForXjg) {
        this.willGainPrincipalForXjg = willGainPrincipalForXjg;
    }

    public String getBlockedBalanceXjg() {
        return blockedBalanceXjg;
    }

    public void setBlockedBalanceXjg(String blockedBalanceXjg) {
        this.blockedBalanceXjg = blockedBalanceXjg;
    }

    /**
     * redeemingBalanceXjg exists only in the Xjg group; the Huli and P2P groups have
     * currentBalance fields in its place.
     */
    public String getRedeemingBalanceXjg() {
        return redeemingBalanceXjg;
    }

    public void setRedeemingBalanceXjg(String redeemingBalanceXjg) {
        this.redeemingBalanceXjg = redeemingBalanceXjg;
    }


    /**
     * Lists every field in declaration order. String fields are wrapped in single quotes, so a
     * field never set prints as 'null'. The two long fields print without quotes, for example
     * allGainAmount=0 on a fresh object.
     */
    @Override
    public String toString() {
        return "MyMoney{" +
                "currentCapital='" + currentCapital + '\'' +
                ", amountHuli='" + amountHuli + '\'' +
                ", willGainPrincipalForHuli='" + willGainPrincipalForHuli + '\'' +
                ", blockedBalanceHuli='" + blockedBalanceHuli + '\'' +
                ", currentBalanceHuli='" + currentBalanceHuli + '\'' +
                ", amountP2P='" + amountP2P + '\'' +
                ", willGainPrincipalForP2P='" + willGainPrincipalForP2P + '\'' +
                ", blockedBalanceP2P='" + blockedBalanceP2P + '\'' +
                ", currentBalanceP2P='" + currentBalanceP2P + '\'' +
                ", amountXjg='" + amountXjg + '\'' +
                ", willGainPrincipalForXjg='" + willGainPrincipalForXjg + '\'' +
                ", blockedBalanceXjg='" + blockedBalanceXjg + '\'' +
                ", redeemingBalanceXjg='" + redeemingBalanceXjg + '\'' +
                ", amount='" + amount + '\'' +
                ", allGainAmount=" + allGainAmount +
                ", allGainAmountDesc='" + allGainAmountDesc + '\'' +
                ", willGainInterest=" + willGainInterest +
                ", willGainInterestDesc='" + willGainInterestDesc + '\'' +
                '}';
    }
}

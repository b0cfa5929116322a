/*
 * Holds one statement row: month and time labels, a business type, in and out amounts, and a
 * running total balance. Only currentTotalBalance has derived text, set in its setter through
 * BusinessHelper.formatAmountCent2Yuan. The other values, including the two time forms, are stored
 * exactly as given. toString prints all fields.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;

public class StatementEntity {
    private String balanceMonthStr;
    private String businessType;
    private long currentTotalBalance;
    private String currentTotalBalanceText;
    /**
     * The raw balanceTime and balanceTimeStr are set independently, so nothing here keeps them
     * describing the same moment.
     */
    private long balanceTime;
    private String balanceTimeStr;
    /**
     * outAmount and inAmount are raw longs with no text partners and no sign or range checks.
     */
    private long outAmount;
    private long inAmount;

    public StatementEntity() {
        // Keeps the patch loader's Hack class referenced so this class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            // Any Throwable is swallowed, so construction cannot fail in this block.
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getBalanceMonthStr() {
        return balanceMonthStr;
    }

    public void setBalanceMonthStr(String balanceMonthStr) {
        this.balanceMonthStr = balanceMonthStr;
    }

    public String getBalanceTimeStr() {
        return balanceTimeStr;
    }

    public void setBalanceTimeStr(String balanceTimeStr) {
        this.balanceTimeStr = balanceTimeStr;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public long getCurrentTotalBalance() {
        return currentTotalBalance;
    }

    public void setCurrentTotalBalance(long currentTotalBalance) {
        // currentTotalBalanceText has no setter and is written only here, so it stays null until
        // this runs.
        this.currentTotalBalance = currentTotalBalance;
        this.currentTotalBalanceText = BusinessHelper.formatAmountCent2Yuan(currentTotalBalance);
    }

    public long getBalanceTime() {
        return balanceTime;
    }

    public void setBalanceTime(long balanceTime) {
        this.balanceTime = balanceTime;
    }

    public long getOutAmount() {
        return outAmount;
    }

    public void setOutAmount(long outAmount) {
        this.outAmount = outAmount;
    }

    public long getInAmount() {
        return inAmount;
    }

    public void setInAmount(long inAmount) {
        this.inAmount = inAmount;
    }

    public String getCurrentTotalBalanceText() {
        return currentTotalBalanceText;
    }

    @Override
    public String toString() {
        // String fields are quoted, so an unset label prints as 'null' rather than being left out.
        return "StatementEntity{" +
                "balanceMonthStr='" + balanceMonthStr + '\'' +
                ", businessType='" + businessType + '\'' +
                ", currentTotalBalance=" + currentTotalBalance +
                ", currentTotalBalanceText='" + currentTotalBalanceText + '\'' +
                ", balanceTime=" + balanceTime +
                ", balanceTimeStr='" + balanceTimeStr + '\'' +
                ", outAmount=" + outAmount +
                ", inAmount=" + inAmount +
                '}';
    }
}

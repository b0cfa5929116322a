/*
 * Carries the result of an investment calculation as ready-made strings: rate, raise ratio, term,
 * repayment mode, payout tips, total interest, principal and comparison returns, plus a per-period
 * breakdown held as nested Item rows. Nothing is computed here, and each value is stored exactly
 * as given. The breakdown list is the only field with a non-null default.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class CalculatorItem {

    private String investRate;      //投资利率
    private String ratio;           //加息比例
    private String periodsText;     //期限
    private String repayModeText;   //还款方式
    private String calcPayDayTip;   // 收益日期
    private String totalInterest;   //共收益
    private String bankInterest;    // 银行理财对比收益
    /**
     * Has no default, like the other text fields, so it stays null until setCalcPayMoneyTip runs;
     * toString prints it right after bankInterest.
     */
    private String calcPayMoneyTip;
    private String investAmount;    // 收益本金
    private String fundInterest;    // 基金对比收益
    /**
     * Starts as an empty ArrayList so getList can be iterated without a null check, unless setList
     * later stores null.
     */
    private List<CalculatorItem.Item> list = new ArrayList<>();

    /**
     * The PREVENT_VERIFY branch only prints Hack.class, and any Throwable from it is caught and
     * dropped; the fields keep their defaults.
     */
    public CalculatorItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getBankInterest() {
        return bankInterest;
    }

    public void setBankInterest(String bankInterest) {
        this.bankInterest = bankInterest;
    }

    public String getCalcPayDayTip() {
        return calcPayDayTip;
    }

    public void setCalcPayDayTip(String calcPayDayTip) {
        this.calcPayDayTip = calcPayDayTip;
    }

    public String getCalcPayMoneyTip() {
        return calcPayMoneyTip;
    }

    public void setCalcPayMoneyTip(String calcPayMoneyTip) {
        this.calcPayMoneyTip = calcPayMoneyTip;
    }

    public String getFundInterest() {
        return fundInterest;
    }

    public void setFundInterest(String fundInterest) {
        this.fundInterest = fundInterest;
    }

    public String getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(String investAmount) {
        this.investAmount = investAmount;
    }

    public String getInvestRate() {
        return investRate;
    }

    public void setInvestRate(String investRate) {
        this.investRate = investRate;
    }

    /**
     * Returns the stored list itself, so rows added to the result appear in this object as well.
     */
    public List<Item> getList() {
        return list;
    }

    /**
     * Replaces the reference outright: the caller's list is kept, so later changes to it show up
     * here, and null is stored as is.
     */
    public void setList(List<Item> list) {
        this.list = list;
    }

    public String getPeriodsText() {
        return periodsText;
    }

    public void setPeriodsText(String periodsText) {
        this.periodsText = periodsText;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getRepayModeText() {
        return repayModeText;
    }

    public void setRepayModeText(String repayModeText) {
        this.repayModeText = repayModeText;
    }

    public String getTotalInterest() {
        return totalInterest;
    }

    public void setTotalInterest(String totalInterest) {
        this.totalInterest = totalInterest;
    }

    /**
     * The list is printed through List.toString, which calls Item.toString for each row, so one
     * call prints the whole breakdown.
     */
    @Override
    public String toString() {
        return "CalculatorItem{" +
                "investRate='" + investRate + '\'' +
                ", ratio='" + ratio + '\'' +
                ", periodsText='" + periodsText + '\'' +
                ", repayModeText='" + repayModeText + '\'' +
                ", calcPayDayTip='" + calcPayDayTip + '\'' +
                ", totalInterest='" + totalInterest + '\'' +
                ", bankInterest='" + bankInterest + '\'' +
                ", calcPayMoneyTip='" + calcPayMoneyTip + '\'' +
                ", investAmount='" + investAmount + '\'' +
                ", fundInterest='" + fundInterest + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * One row of the breakdown: a time, an amount and a raise-interest value, all kept as strings
     * exactly as supplied, with no parsing or validation.
     */
    public static class Item {

        private String time;
        private String amount;
        private String raiseInterest;

        /**
         * Same guarded print of Hack.class as the outer class; it touches no field.
         */
        public Item() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getRaiseInterest() {
            return raiseInterest;
        }

        public void setRaiseInterest(String raiseInterest) {
            this.raiseInterest = raiseInterest;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "time='" + time + '\'' +
                    ", amount='" + amount + '\'' +
                    ", raiseInterest='" + raiseInterest + '\'' +
                    '}';
        }
    }
}

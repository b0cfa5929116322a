/*
 * Uses one class for two shapes of the same data. A single deposit uses bidId, status and the text
 * fields. A page uses list, total and investAmount. The nested Item only gives list elements their
 * own type, so each element also carries the unused page fields. Amounts, rates and periods are
 * kept as the strings given, with no parsing.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-term deposit (定期宝). As a list element it is one deposit (bidId, status 0..3, texts);
 * as the older screen's page it also carries the page's deposits (list), their count and their
 * invested sum.
 */
public class DepositMoneyItem {

    private long bidId;
    /**
     * The class comment gives 0..3 as the range; the setter accepts any int.
     */
    private int status;
    private String time;
    private String title;
    private String statusText;
    private String requestType;
    private String interestRate;
    private String periods;
    private String amount;
    /**
     * Starts as an empty list, so getList on a fresh object returns a list and not null;
     * setList(null) can still store null.
     */
    private List<Item> list = new ArrayList<>();
    /**
     * Set separately from list, so nothing keeps it equal to list.size().
     */
    private int total;
    private String investAmount;

    public DepositMoneyItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public long getBidId() {
        return bidId;
    }

    public void setBidId(long bidId) {
        this.bidId = bidId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<Item> getList() {
        return list;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(String investAmount) {
        this.investAmount = investAmount;
    }

    /**
     * One deposit of the page; the same fields as the list element.
     */
    public static class Item extends DepositMoneyItem {

        /**
         * The DepositMoneyItem constructor runs first, so when PREVENT_VERIFY is true, building
         * one Item prints Hack.class twice.
         */
        public Item() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }
}

/*
 * Holds one month's amount with its formatted text, a selection flag and the month's first day.
 * setMonthStr splits a '-'-separated string, building monthTitle from the second part plus "月" and
 * first as a SimpleCalendar on day 1; setAmount derives amountText from amount.
 */
package com.ralriren.investment.android.entity.calendar;

import android.util.Log;

import com.hack.Hack;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.SimpleCalendar;

public class MonthSummary {

    private long amount;
    private String amountText;
    private String monthStr;
    private String monthTitle;
    private boolean isSelected;

    private SimpleCalendar first;

    public MonthSummary() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
        amountText = BusinessHelper.formatAmountCent2Yuan(amount);
    }

    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
        // Only the first two parts are used; fewer than two throws after monthStr is already
        // stored.
        String[] data = monthStr.split("-");
        // The month part is used as given, so "03" gives "03月"; unlike DaySummary's day, leading
        // zeros are kept here.
        monthTitle = data[1] + "月";
        try {
            first = new SimpleCalendar(Integer.parseInt(data[0]), Integer.parseInt(data[1]), 1);
        } catch (NumberFormatException e) {
            Log.w(SydApp.TAG, "first: " + data[0] + " " + data[1], e);
        }
    }

    public String getMonthTitle() {
        return monthTitle;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public SimpleCalendar getFirst() {
        return first;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setFirst(SimpleCalendar first) {
        this.first = first;
    }

    @Override
    public String toString() {
        // Shows only amount and monthStr, not the derived text, title, selection or first day.
        return "{" +
                "amount: " + amount +
                ", monthStr: " + monthStr +
                "}";
    }
}

/*
 * Holds one day's amount and date. setAmount keeps amountText in step with amount through
 * BusinessHelper.formatAmountCent2Yuan, and setMonthStr splits a '-'-separated string into year,
 * month and day to fill dayInMonth and a SimpleCalendar in day.
 */
package com.ralriren.investment.android.entity.calendar;

import android.util.Log;

import com.hack.Hack;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.SimpleCalendar;

public class DaySummary {

    private long amount;
    /**
     * Public, so other code can write it directly; setAmount is the method here that derives it
     * from amount.
     */
    public String amountText;
    private String monthStr;
    private String dayInMonth;
    private SimpleCalendar day;

    public DaySummary(){
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Changes only the text; day and monthStr keep their values.
     */
    public void setDayInMonth(String dayInMonth){
        this.dayInMonth = dayInMonth;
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
        // Needs at least three parts; with fewer, indexing throws before dayInMonth or day change,
        // though monthStr is already stored.
        String[] data = monthStr.split("-");
        // Only leading zeros are removed, so a day part "09" gives "9", and "00" gives an empty
        // string that then fails parseInt.
        this.dayInMonth = data[2].replaceAll("^0+", "");
        try {
            day = new SimpleCalendar(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(dayInMonth));
        } catch (NumberFormatException e) {
            Log.w(SydApp.TAG, "day: " + data[0] + " " + data[1], e);
        }
    }

    public SimpleCalendar getDay() {
        return day;
    }

    public String getAmountText() {
        return amountText;
    }

    public String getDayInMonth() {
        return dayInMonth;
    }

    public void setDay(SimpleCalendar day){
        this.day = day;
    }

    @Override
    public String toString() {
        return "DaySummary{" +
                "amount=" + amount +
                ", amountText='" + amountText + '\'' +
                ", monthStr='" + monthStr + '\'' +
                ", dayInMonth='" + dayInMonth + '\'' +
                ", day=" + day +
                '}';
    }
}

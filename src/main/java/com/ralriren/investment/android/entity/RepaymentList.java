/*
 * Describes one period of a repayment schedule: its name, time, a status text with its colour, a
 * flag for the current period and the name-value lines shown under it. The nested Item holds one
 * such line. Neither class computes anything; values are kept as received.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * One repayment period. statusColor is hex without "#"; currentPeriod 1 marks the current one.
 */
public class RepaymentList {

    private String name;
    private String time;
    private String statusDesc;
    /**
     * Hex without #, so the caller adds it before parsing as a colour; null when the reply had
     * none.
     */
    private String statusColor;
    /**
     * An int, so it reads 0 when never set, which counts as not current; only 1 marks the current
     * period.
     */
    private int currentPeriod;
    /**
     * Starts empty rather than null; setBodyList can still store null.
     */
    private List<Item> bodyList = new ArrayList<>();

    public RepaymentList() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public int getCurrentPeriod() {
        return currentPeriod;
    }

    public void setCurrentPeriod(int currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public List<Item> getBodyList() {
        return bodyList;
    }

    public void setBodyList(List<Item> bodyList) {
        this.bodyList = bodyList;
    }

    /**
     * One line of the period: name and value.
     */
    public static class Item {

        /**
         * Both line fields are plain strings kept as given; val is not parsed as a number.
         */
        private String name;
        private String val;

        public Item() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }
}

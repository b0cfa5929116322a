/*
 * Holds one page of a bid's investment records together with the total page count. Each record is
 * a nested Log of plain strings, taken as given with no parsing of the amount or the time.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a bid's investment records and the number of pages.
 */
public class BidHistoryLogs {

    /**
     * Starts as an empty list, so getData is not null unless setData was given null. This Log is
     * the nested record class below, not the Android logger.
     */
    private List<Log> data = new ArrayList<>();
    /**
     * 0 until set.
     */
    private int totalPage;

    public BidHistoryLogs() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public List<Log> getData() {
        return data;
    }

    public void setData(List<Log> data) {
        this.data = data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * One bid: who, how much, when; mark names the investor's
     * role ("touziren", "myinvest").
     */
    public static class Log {

        /**
         * Amount and time are kept as the text received, so any formatting or arithmetic is left
         * to whoever shows them.
         */
        private String username;
        private String amount;
        private String time;
        private String mark;

        public Log() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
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

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }
    }
}

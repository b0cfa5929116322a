/*
 * Holds one page of repayment entries parsed from a server reply. Each Item carries the text shown
 * for one repayment, plus the bid id, product type and request type used to open its detail
 * screen. Both classes are built through no-arg constructors and setters.
 */
package com.ralriren.investment.android.entity.calendar;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the repayments due on a day or in a month, and the number of pages.
 */
public class DayItem {

    /**
     * Starts as an empty list, so a reply without items leaves getItem returning an empty list
     * rather than null. Calling setItem(null) would replace it with null.
     */
    private List<Item> item = new ArrayList<>();
    /**
     * Reads 0 when the reply gives no count.
     */
    private int pagecount;

    /**
     * Runs the guarded Hack.class reference only when PatchVerifier.PREVENT_VERIFY is set, and any
     * Throwable from it is swallowed.
     */
    public DayItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public List<Item> getItem() {
        return item;
    }

    public void setItem(List<Item> item) {
        this.item = item;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    /**
     * One repayment. productType 0 opens the bid's investment detail, 1 the deposit detail;
     * requestType is the bid type passed on to them.
     */
    public static class Item {
        private String title;
        private String date;
        private String amountStatus;
        private String amount;
        private String amountDesc;
        /**
         * This is a long, so ids beyond the int range are kept whole.
         */
        private long bidId;
        /**
         * An Item whose productType is never set reads 0.
         */
        private int productType;
        /**
         * Kept as text, and nothing in this class parses it.
         */
        private String requestType;

        /**
         * Runs the same guarded Hack.class reference as the outer constructor.
         */
        public Item() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAmountStatus() {
            return amountStatus;
        }

        public void setAmountStatus(String amountStatus) {
            this.amountStatus = amountStatus;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getAmountDesc() {
            return amountDesc;
        }

        public void setAmountDesc(String amountDesc) {
            this.amountDesc = amountDesc;
        }

        public long getBidId() {
            return bidId;
        }

        public void setBidId(long bidId) {
            this.bidId = bidId;
        }

        public int getProductType() {
            return productType;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public String getRequestType() {
            return requestType;
        }

        public void setRequestType(String requestType) {
            this.requestType = requestType;
        }
    }
}

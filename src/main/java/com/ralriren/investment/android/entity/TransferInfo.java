/*
 * Holds the figures for a transfer: a period count with its unit text, and principal, interest,
 * handling and total amounts kept as strings, plus a nested BidDetail with rates, fees, an
 * agreement and a url. Both classes only store and return values. They do no arithmetic, parsing
 * or checking, so the strings pass through with whatever formatting they were given. detail starts
 * as an empty BidDetail, so getDetail returns non-null until setDetail is given null. Each
 * constructor references Hack.class behind the PatchVerifier.PREVENT_VERIFY flag.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class TransferInfo {
    /**
     * An int that defaults to 0 when never set. Its unit is held apart as text in periodsUnitText,
     * so a value such as 3 only has meaning when read with that label.
     */
    private int periods;
    private String periodsUnitText;
    /**
     * Amounts are strings, not numbers, so nothing here adds principal, interest and handling or
     * checks them against total. Callers that need arithmetic must parse them first.
     */
    private String principal;
    private String interest;
    private String handling;
    private String total;
    /**
     * Created eagerly so that a fresh instance returns a usable BidDetail rather than null. If
     * setDetail is given null, toString later prints "detail=null".
     */
    private BidDetail detail = new BidDetail();

    public TransferInfo() {
        // When the flag is set, printing the class object makes this class refer to Hack. Any
        // Throwable, such as a failure to load Hack, is caught and dropped, so construction goes
        // on either way.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getPeriods() {
        return periods;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public String getPeriodsUnitText() {
        return periodsUnitText;
    }

    public void setPeriodsUnitText(String periodsUnitText) {
        this.periodsUnitText = periodsUnitText;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getHandling() {
        return handling;
    }

    public void setHandling(String handling) {
        this.handling = handling;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public BidDetail getDetail() {
        return detail;
    }

    /**
     * Stores the given reference as is, so later changes to that BidDetail object show through
     * getDetail.
     */
    public void setDetail(BidDetail detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // detail is rendered through its own toString, so a BidDetail{...} block nests inside the
        // output. String fields are wrapped in single quotes, and an unset one prints as 'null'.
        return "TransferInfo{" +
                "periods=" + periods +
                ", periodsUnitText='" + periodsUnitText + '\'' +
                ", principal='" + principal + '\'' +
                ", interest='" + interest + '\'' +
                ", handling='" + handling + '\'' +
                ", total='" + total + '\'' +
                ", detail=" + detail +
                '}';
    }

    /**
     * Breakdown of a single transfer. Most values are display strings. maxRate and minRate are
     * longs and assetMode is an int; all three default to 0.
     */
    public static class BidDetail {
        private String transferDesc;
        private String principal;
        private String actualPrincipal;
        private String actualYearRate;
        private String expectedReturn;
        private String readjustPrices;
        private String discountRate;
        private String discountRateDesc;
        private String interest;
        private String transferFeeRate;
        private String transferFee;
        private String transferFeeDesc;
        /**
         * Unlike the string rate fields, these are numeric. Nothing here enforces that minRate is
         * at most maxRate.
         */
        private long maxRate;
        private long minRate;
        /**
         * A plain int code that defaults to 0. The values it may take are not defined in this
         * class.
         */
        private int assetMode;
        private String agreement;
        private String url;

        public BidDetail() {
            // Same guarded Hack reference as the outer constructor, with any Throwable swallowed.
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public int getAssetMode() {
            return assetMode;
        }

        public void setAssetMode(int assetMode) {
            this.assetMode = assetMode;
        }

        public String getAgreement() {
            return agreement;
        }

        public void setAgreement(String agreement) {
            this.agreement = agreement;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getActualPrincipal() {
            return actualPrincipal;
        }

        public void setActualPrincipal(String actualPrincipal) {
            this.actualPrincipal = actualPrincipal;
        }

        public String getActualYearRate() {
            return actualYearRate;
        }

        public void setActualYearRate(String actualYearRate) {
            this.actualYearRate = actualYearRate;
        }

        public String getDiscountRate() {
            return discountRate;
        }

        public void setDiscountRate(String discountRate) {
            this.discountRate = discountRate;
        }

        public String getDiscountRateDesc() {
            return discountRateDesc;
        }

        public void setDiscountRateDesc(String discountRateDesc) {
            this.discountRateDesc = discountRateDesc;
        }

        public String getExpectedReturn() {
            return expectedReturn;
        }

        public void setExpectedReturn(String expectedReturn) {
            this.expectedReturn = expectedReturn;
        }

        public String getInterest() {
            return interest;
        }

        public void setInterest(String interest) {
            this.interest = interest;
        }

        public String getPrincipal() {
            return principal;
        }

        public void setPrincipal(String principal) {
            this.principal = principal;
        }

        public String getReadjustPrices() {
            return readjustPrices;
        }

        public void setReadjustPrices(String readjustPrices) {
            this.readjustPrices = readjustPrices;
        }

        public String getTransferDesc() {
            return transferDesc;
        }

        public void setTransferDesc(String transferDesc) {
            this.transferDesc = transferDesc;
        }

        public String getTransferFee() {
            return transferFee;
        }

        public void setTransferFee(String transferFee) {
            this.transferFee = transferFee;
        }

        public String getTransferFeeDesc() {
            return transferFeeDesc;
        }

        public void setTransferFeeDesc(String transferFeeDesc) {
            this.transferFeeDesc = transferFeeDesc;
        }

        public String getTransferFeeRate() {
            return transferFeeRate;
        }

        public void setTransferFeeRate(String transferFeeRate) {
            this.transferFeeRate = transferFeeRate;
        }

        public long getMaxRate() {
            return maxRate;
        }

        public void setMaxRate(long maxRate) {
            this.maxRate = maxRate;
        }

        public long getMinRate() {
            return minRate;
        }

        public void setMinRate(long minRate) {
            this.minRate = minRate;
        }

        @Override
        public String toString() {
            // Lists all seventeen fields in their declaration order. maxRate, minRate and
            // assetMode print unquoted, while each string prints in single quotes.
            return "BidDetail{" +
                    "transferDesc='" + transferDesc + '\'' +
                    ", principal='" + principal + '\'' +
                    ", actualPrincipal='" + actualPrincipal + '\'' +
                    ", actualYearRate='" + actualYearRate + '\'' +
                    ", expectedReturn='" + expectedReturn + '\'' +
                    ", readjustPrices='" + readjustPrices + '\'' +
                    ", discountRate='" + discountRate + '\'' +
                    ", discountRateDesc='" + discountRateDesc + '\'' +
                    ", interest='" + interest + '\'' +
                    ", transferFeeRate='" + transferFeeRate + '\'' +
                    ", transferFee='" + transferFee + '\'' +
                    ", transferFeeDesc='" + transferFeeDesc + '\'' +
                    ", maxRate=" + maxRate +
                    ", minRate=" + minRate +
                    ", assetMode=" + assetMode +
                    ", agreement='" + agreement + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}

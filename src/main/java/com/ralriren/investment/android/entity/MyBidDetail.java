/*
 * Holds the detail of one bid: amounts, rate, repayment progress, grant time, transfer figures and
 * lists of detail and extra content. Several setters store a raw number and at once derive its
 * display text through BusinessHelper or Constants.SDF_YYYY_MM_DD, so those text fields are filled
 * only when values pass through these setters. The constructor pre-creates the transfer item and
 * both content lists so their getters start non-null, while currentRepayItem stays null until set.
 * The nested TransferItem follows the same number-plus-text pattern for principal and interest.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.Constants;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyBidDetail {

    private long bidId;
    private Integer bidType;
    private String loanTypeStr;
    private String bidTitle;
    private String titleCopy;

    private String detailUrl;
    private long bidAmount; //单位分
    /**
     * bidAmountText is written both by setBidAmount and by setBidAmountText, and whichever runs
     * last wins. A later setBidAmount therefore replaces any custom text.
     */
    private String bidAmountText;
    private int annualRate;
    /**
     * annualRateText, interestText, totalAmountText and grantTimeText have no setters of their
     * own. They are filled only by setAnnualRate, setInterest, setTotalAmount and setGrantTime.
     */
    private String annualRateText;
    private long interest;
    private String interestText;
    private long totalAmount;
    private String totalAmountText;
    private int actualTotalPeriods;
    private int alreadyRepayCount;
    private int isFixedRepay;
    private int isTransfer;
    private long lastBidTime;
    private String statusStr;
    /**
     * currentRepayItem is not created in the constructor, so getCurrentRepayItem returns null
     * until a list is set.
     */
    private List<RepaymentList> currentRepayItem;
    private TransferItem transferItem;
    private long grantTime;
    private String grantTimeText;
    private int postponeDays;
    private int receiptStatus;
    private int transferStatus;
    private int assetMode;
    private List<DetailContentItem> detail;
    private List<ExtraContentItem> extraContent;
    private String agreement,url;
    private String repayTypeStr;
    private String policyStr,policyUrl;

    public String getPolicyStr() {
        return policyStr;
    }

    public void setPolicyStr(String policyStr) {
        this.policyStr = policyStr;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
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

    public List<DetailContentItem> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailContentItem> detail) {
        this.detail = detail;
    }

    public List<ExtraContentItem> getExtraContent() {
        return extraContent;
    }

    public void setExtraContent(List<ExtraContentItem> extraContent) {
        this.extraContent = extraContent;
    }
    /**
     * Creating transferItem, detail and extraContent here means their getters return an empty
     * TransferItem or empty lists rather than null. Their setters can still replace them with
     * null.
     */
    public MyBidDetail() {
        transferItem = new TransferItem();
        detail = new ArrayList<>();
        extraContent = new ArrayList<>();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public String getTotalAmountText() {
        return totalAmountText;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    /**
     * Stores the amount and its formatted text in one step. Before any call to setTotalAmount,
     * getTotalAmountText returns null, with no default.
     */
    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
        this.totalAmountText = BusinessHelper.formatAmountCent2Yuan(totalAmount);
    }
    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }
    public String getLoanTypeStr() {
        return loanTypeStr;
    }

    public void setLoanTypeStr(String loanTypeStr) {
        this.loanTypeStr = loanTypeStr;
    }

    public long getInterest() {
        return interest;
    }

    public void setInterest(long interest) {
        this.interest = interest;
        this.interestText = BusinessHelper.formatAmountCent2Yuan(interest);
    }

    /**
     * Falls back to "0.00" while interestText is null, which happens only before setInterest has
     * run. getBidAmountText and getTotalAmountText have no such fallback.
     */
    public String getInterestText() {
        return interestText == null ? "0.00" : interestText;
    }

    public String getAnnualRateText() {
        return annualRateText;
    }

    public long getBidAmount() {
        return bidAmount;
    }

    public void setBidAmount(long bidAmount) {
        this.bidAmount = bidAmount;
        this.bidAmountText = BusinessHelper.formatAmountCent2Yuan(bidAmount);
    }

    public String getBidAmountText() {
        return bidAmountText;
    }

    public void setBidAmountText(String bidAmountText) {
        this.bidAmountText = bidAmountText;
    }

    public long getBidId() {
        return bidId;
    }

    public void setBidId(long bidId) {
        this.bidId = bidId;
    }

    /**
     * bidType is an Integer, so unlike the int fields it reads as null when unset.
     */
    public Integer getBidType() {
        return bidType;
    }

    public void setBidType(Integer bidType) {
        this.bidType = bidType;
    }

    public String getBidTitle() {
        return bidTitle;
    }

    public void setBidTitle(String bidTitle) {
        this.bidTitle = bidTitle;
    }

    public String getTitleCopy() {
        return titleCopy;
    }

    public void setTitleCopy(String titleCopy) {
        this.titleCopy = titleCopy;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getAnnualRate() {
        return annualRate;
    }

    /**
     * The text form comes from BusinessHelper.formatPercent and is recomputed on every call, so it
     * always matches the last rate set here.
     */
    public void setAnnualRate(int annualRate) {
        this.annualRate = annualRate;
        this.annualRateText = BusinessHelper.formatPercent(annualRate);
    }

    public int getActualTotalPeriods() {
        return actualTotalPeriods;
    }

    public void setActualTotalPeriods(int actualTotalPeriods) {
        this.actualTotalPeriods = actualTotalPeriods;
    }

    public int getAlreadyRepayCount() {
        return alreadyRepayCount;
    }

    public void setAlreadyRepayCount(int alreadyRepayCount) {
        this.alreadyRepayCount = alreadyRepayCount;
    }

    public int getIsFixedRepay() {
        return isFixedRepay;
    }

    public void setIsFixedRepay(int isFixedRepay) {
        this.isFixedRepay = isFixedRepay;
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }

    public long getLastBidTime() {
        return lastBidTime;
    }

    public void setLastBidTime(long lastBidTime) {
        this.lastBidTime = lastBidTime;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getRepayTypeStr() {
        return repayTypeStr;
    }

    public void setRepayTypeStr(String repayTypeStr) {
        this.repayTypeStr = repayTypeStr;
    }

    public List<RepaymentList> getCurrentRepayItem() {
        return currentRepayItem;
    }

    public void setCurrentRepayItem(List<RepaymentList> currentRepayItem) {
        this.currentRepayItem = currentRepayItem;
    }

    public long getGrantTime() {
        return grantTime;
    }

    /**
     * Date(long) takes milliseconds since the epoch, so grantTime must be in milliseconds. A value
     * of 0 formats as the epoch date in the time zone of the shared Constants.SDF_YYYY_MM_DD
     * formatter.
     */
    public void setGrantTime(long grantTime) {
        this.grantTime = grantTime;
        this.grantTimeText = Constants.SDF_YYYY_MM_DD.format(new Date(grantTime));
    }

    public String getGrantTimeText() {
        return grantTimeText;
    }

    public int getPostponeDays() {
        return postponeDays;
    }

    public void setPostponeDays(int postponeDays) {
        this.postponeDays = postponeDays;
    }


    public TransferItem getTransferItem() {
        return transferItem;
    }

    public void setTransferItem(TransferItem transferItem) {
        this.transferItem = transferItem;
    }

    /**
     * Pairs a principal and an interest amount, each with display text derived in its setter.
     * Unlike the outer class, its getInterestText returns null rather than "0.00" before
     * setInterest runs.
     */
    public static class TransferItem {
        public TransferItem() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getPrincipalText() {
            return principalText;
        }

        public String getInterestText() {
            return interestText;
        }

        /**
         * Fields are declared between the methods. principalText and interestText remain null
         * until the matching setter runs.
         */
        private long principal;

        private String principalText;

        public long getPrincipal() {
            return principal;
        }

        public void setPrincipal(long principal) {
            this.principal = principal;
            this.principalText = BusinessHelper.formatAmountCent2Yuan(principal);
        }

        public long getInterest() {
            return interest;
        }

        public void setInterest(long interest) {
            this.interest = interest;
            this.interestText = BusinessHelper.formatAmountCent2Yuan(interest);
        }

        private long interest;

        private String interestText;

        @Override
        public String toString() {
            return "TransferItem{" +
                    "principal=" + principal +
                    ", principalText='" + principalText + '\'' +
                    ", interest=" + interest +
                    ", interestText='" + interestText + '\'' +
                    '}';
        }
    }



    /**
     * Raw and text forms are printed side by side, so a bidAmountText that does not match
     * bidAmount shows it was set through setBidAmountText. The lists print through their elements'
     * toString, and an unset currentRepayItem prints as null.
     */
    @Override
    public String toString() {
        return "MyBidDetail{" +
                "bidId=" + bidId +
                ", bidType=" + bidType +
                ", loanTypeStr='" + loanTypeStr + '\'' +
                ", bidTitle='" + bidTitle + '\'' +
                ", titleCopy='" + titleCopy + '\'' +
                ", detailUrl='" + detailUrl + '\'' +
                ", bidAmount=" + bidAmount +
                ", bidAmountText='" + bidAmountText + '\'' +
                ", annualRate=" + annualRate +
                ", annualRateText='" + annualRateText + '\'' +
                ", interest=" + interest +
                ", interestText='" + interestText + '\'' +
                ", totalAmount=" + totalAmount +
                ", totalAmountText='" + totalAmountText + '\'' +
                ", actualTotalPeriods=" + actualTotalPeriods +
                ", alreadyRepayCount=" + alreadyRepayCount +
                ", isFixedRepay=" + isFixedRepay +
                ", isTransfer=" + isTransfer +
                ", lastBidTime=" + lastBidTime +
                ", statusStr='" + statusStr + '\'' +
                ", repayTypeStr='" + repayTypeStr + '\'' +
                ", currentRepayItem=" + currentRepayItem +
                ", transferItem=" + transferItem +
                ", grantTime=" + grantTime +
                ", grantTimeText='" + grantTimeText + '\'' +
                ", postponeDays=" + postponeDays +
                ", receiptStatus=" + receiptStatus +
                ", transferStatus=" + transferStatus +
                ", assetMode=" + assetMode +
                ", agreement='" + agreement + '\'' +
                ", url='" + url + '\'' +
                ", policyStr='" + policyStr + '\'' +
                ", policyUrl='" + policyUrl + '\'' +
                ", detail=" + detail +
                ", extraContent=" + extraContent +
                '}';
    }
}

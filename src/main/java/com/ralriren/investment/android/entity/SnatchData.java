/*
 * Holds the figures and texts shown for one bid: amounts, limits, balances, transfer values, a
 * countdown, tips, agreement details and a nested Bid with the current user's bidding state. Every
 * paired ...Text field is written only inside the setter of its long partner. Nine of them go
 * through BusinessHelper.formatAmountCent2Yuan, and maxPercentText goes through String.valueOf, so
 * a pair stays in step only when the long arrives through its setter. The two countdown fields
 * depend on call order, because setLeftTimeBeforeOpen overwrites leftTimeBeforeOpenReal. toString
 * prints every field, including the nested Bid through its own toString.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;

public class SnatchData {
    /**
     * Raw amount; amountText has no setter of its own and stays null until setAmount runs.
     */
    private long amount;
    private String amountText;
    /**
     * Explicitly starts at 0, and no code here changes it except setIsForFresh; Bid keeps a
     * separate isForFresh that is not synchronised with this one.
     */
    private int isForFresh = 0;
    private long maxAmountPerUser;
    private String maxAmountPerUserText;
    /**
     * Unlike the amount fields, its text is the plain decimal form of the long, with no helper
     * formatting.
     */
    private long maxPercent;//最大的投标百分比
    private String maxPercentText;
    private long couponAmount;          //优惠券金额
    private String couponAmountText;
    private long totalAmountBid;
    /**
     * Has no text partner and no setter side effects, so callers format it themselves if they
     * display it.
     */
    private long blockedBalance;        //不可用余额
    private long amountBidAval;
    /**
     * Written only by setAmountBidAval; never set directly.
     */
    private String amountBidAvalText;

    private long biddingLimitMin;       //最低投标金额
    private String biddingLimitMinText;
    private long currentBalance;
    private String currentBalanceText;

    private long transferPrincipal;
    private String transferPrincipalText;
    private long transferPrincipalDiscount;
    private String transferPrincipalDiscountText;
    private long transferInterest;
    private String transferInterestText;
    private long leftTimeBeforeOpen;
    /**
     * Every call to setLeftTimeBeforeOpen resets it to that value, so it differs from
     * leftTimeBeforeOpen only after a later setLeftTimeBeforeOpenReal.
     */
    private long leftTimeBeforeOpenReal;    //真正的剩余时间

    private String amountTip1;
    private String amountTip2;
    private String currentBalanceTip;
    private String transferAmountTip;

    private String aIcon;
    private String placeholder;
    private String agreementName;
    private String agreementUrl;
    private String agreementDesc;
    private int status;

    /**
     * Created eagerly so getBidVo returns a usable Bid even when no bid data was ever assigned.
     */
    private Bid bidVo = new Bid();
    private String amountBidAvalTip;
    /**
     * Kept as a String, unlike the int flags isForFresh and status, so comparisons on it must be
     * string comparisons.
     */
    private String ischange;
    private long mustAmount;
    private int platform;

    public SnatchData() {
        // Keeps the patch loader's Hack class referenced so this class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            // Any Throwable from this block is swallowed, so constructing the entity never fails
            // here, even if the Hack class cannot be loaded.
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public long getMustAmount() {
        return mustAmount;
    }

    public void setMustAmount(long mustAmount) {
        this.mustAmount = mustAmount;
    }

    public String getIschange() {
        return ischange;
    }

    public void setIschange(String ischange) {
        this.ischange = ischange;
    }

    public Bid getBidVo() {
        return bidVo;
    }

    /**
     * The reference is stored as given; passing null replaces the eager default, after which
     * getBidVo returns null and toString prints bidVo=null.
     */
    public void setBidVo(Bid bidVo) {
        this.bidVo = bidVo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMaxPercentText() {
        return maxPercentText;
    }

    public long getMaxPercent() {
        return maxPercent;
    }

    public void setMaxPercent(long maxPercent) {
        // maxPercent 80 gives maxPercentText "80", with no unit or grouping added.
        this.maxPercent = maxPercent;
        this.maxPercentText = String.valueOf(maxPercent);
    }

    public String getAmountText() {
        return amountText;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        // The long is stored first and the text is derived from it in the same call, so the two
        // cannot diverge through this setter; the same two-step pattern repeats in the other
        // amount setters below.
        this.amount = amount;
        this.amountText = BusinessHelper.formatAmountCent2Yuan(amount);
    }

    public String getMaxAmountPerUserText() {
        return maxAmountPerUserText;
    }

    public long getMaxAmountPerUser() {
        return maxAmountPerUser;
    }

    public void setMaxAmountPerUser(long maxAmountPerUser) {
        this.maxAmountPerUser = maxAmountPerUser;
        this.maxAmountPerUserText = BusinessHelper.formatAmountCent2Yuan(maxAmountPerUser);
    }

    public int getIsForFresh() {
        return isForFresh;
    }

    public void setIsForFresh(int isForFresh) {
        this.isForFresh = isForFresh;
    }

    public long getTransferPrincipal() {
        return transferPrincipal;
    }

    public void setTransferPrincipal(long transferPrincipal) {
        this.transferPrincipal = transferPrincipal;
        this.transferPrincipalText = BusinessHelper.formatAmountCent2Yuan(transferPrincipal);
    }

    public String getTransferPrincipalText() {
        return transferPrincipalText;
    }

    public String getTransferInterestText() {
        return transferInterestText;
    }

    public long getTransferPrincipalDiscount() {
        return transferPrincipalDiscount;
    }

    public void setTransferPrincipalDiscount(long transferPrincipalDiscount) {
        this.transferPrincipalDiscount = transferPrincipalDiscount;
        this.transferPrincipalDiscountText = BusinessHelper.formatAmountCent2Yuan(transferPrincipalDiscount);
    }

    public String getTransferPrincipalDiscountText() {
        return transferPrincipalDiscountText;
    }

    public long getTransferInterest() {
        return transferInterest;
    }

    public void setTransferInterest(long transferInterest) {
        this.transferInterest = transferInterest;
        this.transferInterestText = BusinessHelper.formatAmountCent2Yuan(transferInterest);
    }

    public long getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(long couponAmount) {
        this.couponAmount = couponAmount;
        this.couponAmountText = BusinessHelper.formatAmountCent2Yuan(couponAmount);
    }

    public String getCouponAmountText() {
        return couponAmountText;
    }

    public long getTotalAmountBid() {
        return totalAmountBid;
    }

    public void setTotalAmountBid(long totalAmountBid) {
        // No text is derived here, unlike most amount setters, so there is no totalAmountBidText
        // to keep in step.
        this.totalAmountBid = totalAmountBid;
    }

    public long getBlockedBalance() {
        return blockedBalance;
    }

    public void setBlockedBalance(long blockedBalance) {
        this.blockedBalance = blockedBalance;
    }

    public long getAmountBidAval() {
        return amountBidAval;
    }

    public void setAmountBidAval(long amountBidAval) {
        this.amountBidAval = amountBidAval;
        this.amountBidAvalText = BusinessHelper.formatAmountCent2Yuan(amountBidAval);
    }

    public String getAmountBidAvalText() {
        return amountBidAvalText;
    }

    public long getBiddingLimitMin() {
        return biddingLimitMin;
    }

    public void setBiddingLimitMin(long biddingLimitMin) {
        this.biddingLimitMin = biddingLimitMin;
        this.biddingLimitMinText = BusinessHelper.formatAmountCent2Yuan(biddingLimitMin);
    }

    public String getBiddingLimitMinText() {
        return biddingLimitMinText;
    }

    public long getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(long currentBalance) {
        this.currentBalance = currentBalance;
        this.currentBalanceText = BusinessHelper.formatAmountCent2Yuan(currentBalance);
    }

    public String getCurrentBalanceText() {
        return currentBalanceText;
    }

    public long getLeftTimeBeforeOpen() {
        return leftTimeBeforeOpen;
    }

    public void setLeftTimeBeforeOpen(long leftTimeBeforeOpen) {
        // Call this before setLeftTimeBeforeOpenReal; in the reverse order, the real value set
        // first is overwritten by this line.
        this.leftTimeBeforeOpen = leftTimeBeforeOpen;
        this.leftTimeBeforeOpenReal = this.leftTimeBeforeOpen;
    }

    public long getLeftTimeBeforeOpenReal() {
        return leftTimeBeforeOpenReal;
    }

    public void setLeftTimeBeforeOpenReal(long leftTimeBeforeOpenReal) {
        // Changes only the real countdown; leftTimeBeforeOpen keeps the value from its own setter,
        // so the two can be compared to see how far the real one has moved.
        this.leftTimeBeforeOpenReal = leftTimeBeforeOpenReal;
    }

    public String getAmountTip1() {
        return amountTip1;
    }

    public void setAmountTip1(String amountTip1) {
        this.amountTip1 = amountTip1;
    }

    public String getAmountTip2() {
        return amountTip2;
    }

    public void setAmountTip2(String amountTip2) {
        this.amountTip2 = amountTip2;
    }

    public String getTransferAmountTip() {
        return transferAmountTip;
    }

    public void setTransferAmountTip(String transferAmountTip) {
        this.transferAmountTip = transferAmountTip;
    }

    public String getAIcon() {
        return aIcon;
    }

    public void setAIcon(String aIcon) {
        this.aIcon = aIcon;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getAgreementName() {
        return agreementName;
    }

    public void setAgreementName(String agreementName) {
        this.agreementName = agreementName;
    }

    public String getAgreementDesc() {
        return agreementDesc;
    }

    public void setAgreementDesc(String agreementDesc) {
        this.agreementDesc = agreementDesc;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getAmountBidAvalTip() {
        return amountBidAvalTip;
    }

    public void setAmountBidAvalTip(String amountBidAvalTip) {
        this.amountBidAvalTip = amountBidAvalTip;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getCurrentBalanceTip() {
        return currentBalanceTip;
    }

    public void setCurrentBalanceTip(String currentBalanceTip) {
        this.currentBalanceTip = currentBalanceTip;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as 'null' when unset; bidVo is
        // expanded through Bid.toString.
        return "SnatchData{" +
                "amount=" + amount +
                ", amountText='" + amountText + '\'' +
                ", isForFresh=" + isForFresh +
                ", maxAmountPerUser=" + maxAmountPerUser +
                ", maxAmountPerUserText='" + maxAmountPerUserText + '\'' +
                ", maxPercent=" + maxPercent +
                ", maxPercentText='" + maxPercentText + '\'' +
                ", couponAmount=" + couponAmount +
                ", couponAmountText='" + couponAmountText + '\'' +
                ", totalAmountBid=" + totalAmountBid +
                ", blockedBalance=" + blockedBalance +
                ", amountBidAval=" + amountBidAval +
                ", amountBidAvalText='" + amountBidAvalText + '\'' +
                ", biddingLimitMin=" + biddingLimitMin +
                ", biddingLimitMinText='" + biddingLimitMinText + '\'' +
                ", currentBalance=" + currentBalance +
                ", currentBalanceText='" + currentBalanceText + '\'' +
                ", transferPrincipal=" + transferPrincipal +
                ", transferPrincipalText='" + transferPrincipalText + '\'' +
                ", transferPrincipalDiscount=" + transferPrincipalDiscount +
                ", transferPrincipalDiscountText='" + transferPrincipalDiscountText + '\'' +
                ", transferInterest=" + transferInterest +
                ", transferInterestText='" + transferInterestText + '\'' +
                ", leftTimeBeforeOpen=" + leftTimeBeforeOpen +
                ", leftTimeBeforeOpenReal=" + leftTimeBeforeOpenReal +
                ", amountTip1='" + amountTip1 + '\'' +
                ", amountTip2='" + amountTip2 + '\'' +
                ", currentBalanceTip='" + currentBalanceTip + '\'' +
                ", transferAmountTip='" + transferAmountTip + '\'' +
                ", aIcon='" + aIcon + '\'' +
                ", placeholder='" + placeholder + '\'' +
                ", agreementName='" + agreementName + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", agreementDesc='" + agreementDesc + '\'' +
                ", status=" + status +
                ", bidVo=" + bidVo +
                ", amountBidAvalTip='" + amountBidAvalTip + '\'' +
                ", ischange='" + ischange + '\'' +
                ", mustAmount=" + mustAmount +
                ", platform=" + platform +
                '}';
    }

    /**
     * Nested per-user bidding state held by SnatchData through bidVo; it shares no fields with the
     * outer object, so its status and isForFresh are independent of the outer ones.
     */
    public static class Bid {
        private int status;

        private long curUserBiddingAmount;
        /**
         * Written only by setCurUserBiddingAmount, so it is null on a fresh Bid.
         */
        private String curUserBiddingAmountText;

        private long biddingPercent;
        /**
         * Stored as a raw long; nothing here links it to the outer leftTimeBeforeOpen countdown.
         */
        private long openTime;
        private int isTransfer;
        private int isDeposit;
        private int isCurrent;
        private int isForFresh;
        private int assetMode;
        private int assetChannel;

        public Bid() {
            // Keeps the patch loader's Hack class referenced so this class is not pre-verified
            if (PatchVerifier.PREVENT_VERIFY) {
                // As in the outer constructor, any Throwable is caught so creating the Bid default
                // inside SnatchData cannot throw from this block.
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCurUserBiddingAmountText() {
            return curUserBiddingAmountText;
        }

        public long getCurUserBiddingAmount() {
            return curUserBiddingAmount;
        }

        public void setCurUserBiddingAmount(long curUserBiddingAmount) {
            this.curUserBiddingAmount = curUserBiddingAmount;
            // Derives the text from the stored long with the same helper the outer amounts use,
            // keeping the pair in step when the value comes through this setter.
            this.curUserBiddingAmountText = BusinessHelper.formatAmountCent2Yuan(curUserBiddingAmount);
        }

        public long getBiddingPercent() {
            return biddingPercent;
        }

        public void setBiddingPercent(long biddingPercent) {
            this.biddingPercent = biddingPercent;
        }

        public long getOpenTime() {
            return openTime;
        }

        public void setOpenTime(long openTime) {
            this.openTime = openTime;
        }

        public int getIsCurrent() {
            return isCurrent;
        }

        public void setIsCurrent(int isCurrent) {
            this.isCurrent = isCurrent;
        }

        public int getIsDeposit() {
            return isDeposit;
        }

        public void setIsDeposit(int isDeposit) {
            this.isDeposit = isDeposit;
        }

        public int getIsForFresh() {
            return isForFresh;
        }

        public void setIsForFresh(int isForFresh) {
            this.isForFresh = isForFresh;
        }

        public int getIsTransfer() {
            return isTransfer;
        }

        public void setIsTransfer(int isTransfer) {
            this.isTransfer = isTransfer;
        }

        public int getAssetMode() {
            return assetMode;
        }

        public void setAssetMode(int assetMode) {
            this.assetMode = assetMode;
        }

        public int getAssetChannel() {
            return assetChannel;
        }

        public void setAssetChannel(int assetChannel) {
            this.assetChannel = assetChannel;
        }

        @Override
        public String toString() {
            // Gives the nested section of SnatchData.toString; curUserBiddingAmountText is quoted
            // and prints 'null' until its setter runs.
            return "Bid{" +
                    "status=" + status +
                    ", curUserBiddingAmount=" + curUserBiddingAmount +
                    ", curUserBiddingAmountText='" + curUserBiddingAmountText + '\'' +
                    ", biddingPercent=" + biddingPercent +
                    ", openTime=" + openTime +
                    ", isTransfer=" + isTransfer +
                    ", isDeposit=" + isDeposit +
                    ", isCurrent=" + isCurrent +
                    ", isForFresh=" + isForFresh +
                    ", assetMode=" + assetMode +
                    ", assetChannel=" + assetChannel +
                    '}';
        }
    }

}

/*
 * Describes one bid listed under a home-page category: ids and titles, amounts, the rate fields,
 * repayment and asset codes, status, links and type strings, plus a list of IconStyle tags. Every
 * field is set and read independently through its setter and getter. Related values, such as
 * amount and remainingAmounts or repayMode and repayModeInt, are therefore not checked against
 * each other here. The nested IconStyle class holds a style code and a name, and the bid's
 * toString prints each style.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class MainCategoryBid {
    private long id;
    private String title;
    private String detailTitle;
    private String slogan;
    private int subType;
    private String recommendImgUrl;
    /**
     * The total amount, stored as a long. Like remainingAmounts and canBidAmount, it is kept
     * without conversion or range checks, so a remaining amount larger than the total is accepted
     * as is.
     */
    private long amount;
    private long remainingAmounts; //剩余可投资的金额
    private String interestType; //利息字样
    /**
     * The rates are ints, not decimals. This class applies no scale, so any conversion to a
     * displayed percentage happens in callers.
     */
    private int interestRate; //年利率
    private int raiseInterestRate; //加息利率
    /**
     * Stored as an int with no bounds check. Nothing here derives it from amount and
     * remainingAmounts.
     */
    private int percent; //比例
    /**
     * An int rather than a boolean; this class does not interpret its values.
     */
    private int isTransfer;
    private String repayMode; //还款方式
    /**
     * Numeric counterpart of repayMode. The two are set separately.
     */
    private int repayModeInt;
    private int assetMode;
    private int status;
    private String statusText;
    private long canBidAmount;
    private String detailUrl;
    private String feature;
    private String periods;
    private String productType;
    private int accountType;
    /**
     * Starts empty, so getIconStyles is non-null unless setIconStyles receives null. The getter
     * returns this same list and the setter keeps the caller's list, so edits are shared.
     */
    private List<IconStyle> iconStyles = new ArrayList<IconStyle>();

    public MainCategoryBid() {
        // When PatchVerifier.PREVENT_VERIFY is true, Hack.class is printed. Any Throwable is
        // caught, so construction still completes.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public List<IconStyle> getIconStyles() {
        return iconStyles;
    }

    public void setIconStyles(List<IconStyle> iconStyles) {
        this.iconStyles = iconStyles;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getRecommendImgUrl() {
        return recommendImgUrl;
    }

    public void setRecommendImgUrl(String recommendImgUrl) {
        this.recommendImgUrl = recommendImgUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getRemainingAmounts() {
        return remainingAmounts;
    }

    public void setRemainingAmounts(long remainingAmounts) {
        this.remainingAmounts = remainingAmounts;
    }

    public String getInterestType() {
        return interestType;
    }

    public void setInterestType(String interestType) {
        this.interestType = interestType;
    }

    public int getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(int interestRate) {
        this.interestRate = interestRate;
    }

    public int getRaiseInterestRate() {
        return raiseInterestRate;
    }

    public void setRaiseInterestRate(int raiseInterestRate) {
        this.raiseInterestRate = raiseInterestRate;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }

    public String getRepayMode() {
        return repayMode;
    }

    public void setRepayMode(String repayMode) {
        this.repayMode = repayMode;
    }

    public int getRepayModeInt() {
        return repayModeInt;
    }

    public void setRepayModeInt(int repayModeInt) {
        this.repayModeInt = repayModeInt;
    }

    public int getAssetMode() {
        return assetMode;
    }

    public void setAssetMode(int assetMode) {
        this.assetMode = assetMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public long getCanBidAmount() {
        return canBidAmount;
    }

    public void setCanBidAmount(long canBidAmount) {
        this.canBidAmount = canBidAmount;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    @Override
    public String toString() {
        // Prints every field, including the icon style list, which calls IconStyle.toString for
        // each element.
        return "MainCategoryBid{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", detailTitle='" + detailTitle + '\'' +
                ", slogan='" + slogan + '\'' +
                ", subType=" + subType +
                ", recommendImgUrl='" + recommendImgUrl + '\'' +
                ", amount=" + amount +
                ", remainingAmounts=" + remainingAmounts +
                ", interestType='" + interestType + '\'' +
                ", interestRate=" + interestRate +
                ", raiseInterestRate=" + raiseInterestRate +
                ", percent=" + percent +
                ", isTransfer=" + isTransfer +
                ", repayMode='" + repayMode + '\'' +
                ", repayModeInt=" + repayModeInt +
                ", assetMode=" + assetMode +
                ", status=" + status +
                ", statusText='" + statusText + '\'' +
                ", canBidAmount=" + canBidAmount +
                ", detailUrl='" + detailUrl + '\'' +
                ", feature='" + feature + '\'' +
                ", periods='" + periods + '\'' +
                ", productType='" + productType + '\'' +
                ", accountType=" + accountType +
                ", iconStyles=" + iconStyles +
                '}';
    }

    /**
     * Declared static, so it can be created on its own without a MainCategoryBid instance.
     */
    public static class IconStyle {
        /**
         * A style code stored as given; this class attaches no meaning to its values.
         */
        private int style;
        private String name;

        public IconStyle() {
            // Runs the same PatchVerifier.PREVENT_VERIFY check as the outer class's constructor,
            // and any Throwable from it is discarded.
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "IconStyle{" +
                    "style=" + style +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}

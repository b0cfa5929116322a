/*
 * Carries one product entry for a list, pairing display strings for product type, rates, amount,
 * guarantee, periods, features and titles with numeric id, type, percent, status, account and
 * asset fields. No setter derives one field from another, so each value stays exactly as set, with
 * no validation or formatting. The rate and amount values are held as strings, unlike SnatchData's
 * long amounts, so any arithmetic on them needs parsing first. toString prints every field.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class Tender {
    private String productType;
    private String interestRate;
    private String raiseInterestRate;
    /**
     * A String here, not a long, so callers receive whatever text was supplied and nothing formats
     * or checks it.
     */
    private String amount;
    private String guaranteeText;
    private String guaranteeIcon;
    private String periods;
    private String feature;
    private String mortgageFeature;

    /**
     * A primitive long, so an entry whose id was never set reads as 0 rather than null.
     */
    private long id;
    private String detailTitle;
    private String detailUrl;
    private int accountType;
    private int type;
    /**
     * Stored as any int; no bound such as 0 to 100 is enforced here.
     */
    private int percent;
    private int assetMode;
    private int assetChannel;

    private String repayMode;
    /**
     * The numeric status and statusText are set separately, and nothing keeps the text matching
     * the code.
     */
    private int status;
    private String statusText;
    /**
     * Independent of title; setting one leaves the other unchanged.
     */
    private String titleCopy;
    private String title;

    public Tender() {
        // Keeps the patch loader's Hack class referenced so this class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            // Any Throwable is swallowed, so construction cannot fail in this block.
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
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

    public String getRaiseInterestRate() {
        return raiseInterestRate;
    }

    public void setRaiseInterestRate(String raiseInterestRate) {
        this.raiseInterestRate = raiseInterestRate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGuaranteeText() {
        return guaranteeText;
    }

    public void setGuaranteeText(String guaranteeText) {
        this.guaranteeText = guaranteeText;
    }

    public String getGuaranteeIcon() {
        return guaranteeIcon;
    }

    public void setGuaranteeIcon(String guaranteeIcon) {
        this.guaranteeIcon = guaranteeIcon;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    public String getRepayMode() {
        return repayMode;
    }

    public void setRepayMode(String repayMode) {
        this.repayMode = repayMode;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleCopy() {
        return titleCopy;
    }

    public void setTitleCopy(String titleCopy) {
        this.titleCopy = titleCopy;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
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

    public String getMortgageFeature() {
        return mortgageFeature;
    }

    public void setMortgageFeature(String mortgageFeature) {
        this.mortgageFeature = mortgageFeature;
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
        // Fields print in a different order from their declarations, and string fields are quoted,
        // so an unset one shows as 'null'.
        return "Tender{" +
                "productType='" + productType + '\'' +
                ", accountType=" + accountType +
                ", amount='" + amount + '\'' +
                ", guaranteeText='" + guaranteeText + '\'' +
                ", guaranteeIcon='" + guaranteeIcon + '\'' +
                ", id=" + id +
                ", interestRate='" + interestRate + '\'' +
                ", type=" + type +
                ", percent=" + percent +
                ", periods='" + periods + '\'' +
                ", repayMode='" + repayMode + '\'' +
                ", status=" + status +
                ", statusText='" + statusText + '\'' +
                ", titleCopy='" + titleCopy + '\'' +
                ", title='" + title + '\'' +
                ", detailTitle='" + detailTitle + '\'' +
                ", detailUrl='" + detailUrl + '\'' +
                ", feature='" + feature + '\'' +
                ", mortgageFeature='" + mortgageFeature + '\'' +
                ", raiseInterestRate='" + raiseInterestRate + '\'' +
                ", assetMode=" + assetMode +
                ", assetChannel=" + assetChannel +
                '}';
    }
}

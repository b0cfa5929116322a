/*
 * Carries the display data of one product entry: text for name, image, tooltips, icon, confirm
 * time, amount tips, rate and credit tips, plus three int values. No getter derives or defaults
 * anything, so every field reads as stored: null or 0 until its setter runs. The constructor runs
 * the same PatchVerifier check as the other entities, and toString lists all thirteen fields.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class MainCurrentEntity {

    private String productName;
    private String imageUrl;
    private String toolTips;
    private String featureIcon;
    private String confirmTime;
    private String firstInvestAmountTip;
    private String investAmountTip;
    private String profileRate;
    /**
     * accountType, raiseInterestRate and reachCredit are ints, so an unset value reads as 0 rather
     * than null, and callers cannot tell a missing value from an explicit zero.
     */
    private int accountType;
    private String creditTip;
    private String annualInterestRateTip;
    private int raiseInterestRate;
    private int reachCredit;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getToolTips() {
        return toolTips;
    }

    public void setToolTips(String toolTips) {
        this.toolTips = toolTips;
    }

    public String getFeatureIcon() {
        return featureIcon;
    }

    public void setFeatureIcon(String featureIcon) {
        this.featureIcon = featureIcon;
    }

    public String getAnnualInterestRateTip() {
        return annualInterestRateTip;
    }

    public void setAnnualInterestRateTip(String annualInterestRateTip) {
        this.annualInterestRateTip = annualInterestRateTip;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getFirstInvestAmountTip() {
        return firstInvestAmountTip;
    }

    public void setFirstInvestAmountTip(String firstInvestAmountTip) {
        this.firstInvestAmountTip = firstInvestAmountTip;
    }

    public String getInvestAmountTip() {
        return investAmountTip;
    }

    public void setInvestAmountTip(String investAmountTip) {
        this.investAmountTip = investAmountTip;
    }

    /**
     * profileRate is kept as a String and returned untouched, unlike raiseInterestRate, which is
     * numeric.
     */
    public String getProfileRate() {
        return profileRate;
    }

    public void setProfileRate(String profileRate) {
        this.profileRate = profileRate;
    }

    public int getRaiseInterestRate() {
        return raiseInterestRate;
    }

    public void setRaiseInterestRate(int raiseInterestRate) {
        this.raiseInterestRate = raiseInterestRate;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getCreditTip() {
        return creditTip;
    }

    public void setCreditTip(String creditTip) {
        this.creditTip = creditTip;
    }

    public int getReachCredit() {
        return reachCredit;
    }

    public void setReachCredit(int reachCredit) {
        this.reachCredit = reachCredit;
    }
    /**
     * Although it is declared after the accessors, this constructor runs before any setter can be
     * called. It leaves every field at its default and only performs the PatchVerifier check,
     * swallowing any Throwable.
     */
    public MainCurrentEntity(){
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }


    @Override
    public String toString() {
        // Every field is included, with most strings wrapped in single quotes, so a null
        // productName prints as productName='null' and stays distinct from an empty name, which
        // prints as productName=''.
        return "MainCurrentEntity{" +
                "productName='" + productName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", toolTips='" + toolTips + '\'' +
                ", annualInterestRateTip='" + annualInterestRateTip + '\'' +
                ", featureIcon='" + featureIcon + '\'' +
                ", confirmTime='" + confirmTime + '\'' +
                ", firstInvestAmountTip='" + firstInvestAmountTip + '\'' +
                ", investAmountTip='" + investAmountTip + '\'' +
                ", profileRate='" + profileRate + '\'' +
                ", raiseInterestRate='" + raiseInterestRate + '\'' +
                ", accountType=" + accountType +
                ", creditTip='" + creditTip + '\'' +
                ", reachCredit=" + reachCredit +
                '}';
    }
}

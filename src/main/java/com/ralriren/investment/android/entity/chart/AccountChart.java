/*
 * Plain holder for account figures: current capital, total gain and interest to be gained as
 * strings, available balance as a long and an asset use ratio as a double. No field is derived
 * from another; each setter stores its value unchanged.
 */
package com.ralriren.investment.android.entity.chart;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class AccountChart {

    private String currentCapital;
    /**
     * The only amount kept as a number; this class does no formatting of it.
     */
    private long availableBalance;
    private String allGainAmount;
    private String willGainInterest;
    /**
     * Stored as given; no range is checked.
     */
    private double assetUseRatio;

    public AccountChart() {
        // When PatchVerifier.PREVENT_VERIFY is set, Hack.class is referenced inside a try whose
        // empty catch keeps any Throwable out of the constructor.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getCurrentCapital() {
        return currentCapital;
    }

    public void setCurrentCapital(String currentCapital) {
        this.currentCapital = currentCapital;
    }

    public long getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(long availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getAllGainAmount() {
        return allGainAmount;
    }

    public void setAllGainAmount(String allGainAmount) {
        this.allGainAmount = allGainAmount;
    }

    public String getWillGainInterest() {
        return willGainInterest;
    }

    public void setWillGainInterest(String willGainInterest) {
        this.willGainInterest = willGainInterest;
    }

    public double getAssetUseRatio() {
        return assetUseRatio;
    }

    public void setAssetUseRatio(double assetUseRatio) {
        this.assetUseRatio = assetUseRatio;
    }

    @Override
    public String toString() {
        // availableBalance is wrapped in quotes here even though it is a long.
        return "AccountChart{" +
                "currentCapital='" + currentCapital + '\'' +
                ", availableBalance='" + availableBalance + '\'' +
                ", allGainAmount='" + allGainAmount + '\'' +
                ", willGainInterest='" + willGainInterest + '\'' +
                ", assetUseRatio=" + assetUseRatio +
                '}';
    }
}

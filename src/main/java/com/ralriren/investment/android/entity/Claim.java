/*
 * Holds one claim row for display. The constructor stores the raw id, name, rate, term, amount,
 * progress, timestamp and state, and derives ready-to-show text for rate, term, amount and date.
 * Those texts are computed once there; later numeric setters change only the number, except
 * setDate, which also recomputes the date text.
 */
package com.ralriren.investment.android.entity;

import com.ralriren.investment.android.Constants;
import com.ralriren.investment.android.common.ClaimState;

import java.util.Date;

public class Claim {


    private String mId;
    private String mName;
    private int mApr;
    /**
     * These defaults, like the AUDIT state below, are overwritten by the only constructor, so a
     * caller never sees them; a null claimState argument leaves mClaimState null.
     */
    private String mAprText = "0.00";
    private int mLimit;
    private String mLimitText = "12";
    private long mLoanAmount;
    private String mLoanAmountText = "0.00";
    private int mDone;
    private long mDate;
    private String mDateText;

    private ClaimState mClaimState = ClaimState.AUDIT;

    public Claim(String id, String name, int apr, int limit, long loanAmount, int done, long date, ClaimState claimState) {
        mId = id;
        mName = name;
        mApr = apr;
        mAprText = formatApr(apr);
        mLimit = limit;
        mLimitText = String.valueOf(limit);
        mLoanAmount = loanAmount;
        // For example, loanAmount 50 becomes "50万元", the number followed by the ten-thousand-yuan
        // unit.
        mLoanAmountText = formatAmount(loanAmount);
        mDone = done;
        mClaimState = claimState;
        mDate = date;
        // date is milliseconds since the epoch, as java.util.Date expects, and is rendered with
        // the shared year-month-day formatter.
        mDateText = Constants.SDF_YYYY_MM_DD.format(new Date(date));
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getApr() {
        return mApr;
    }

    public void setApr(int apr) {
        // Only the number changes; mAprText keeps its constructor value until setAprText is
        // called, and the same holds for setLimit and setLoanAmount.
        mApr = apr;
    }

    public String getAprText() {
        return mAprText;
    }

    public void setAprText(String aprText) {
        mAprText = aprText;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public String getLimitText() {
        return mLimitText;
    }

    public void setLimitText(String limitText) {
        mLimitText = limitText;
    }

    public long getLoanAmount() {
        return mLoanAmount;
    }

    public void setLoanAmount(long loanAmount) {
        mLoanAmount = loanAmount;
    }

    public String getLoanAmountText() {
        return mLoanAmountText;
    }

    public void setLoanAmountText(String loanAmountText) {
        mLoanAmountText = loanAmountText;
    }

    public int getDone() {
        return mDone;
    }

    public void setDone(int done) {
        mDone = done;
    }

    public ClaimState getClaimState() {
        return mClaimState;
    }

    public void setClaimState(ClaimState claimState) {
        mClaimState = claimState;
    }

    private String formatAmount(long account) {
        return String.valueOf(account) + "万元";
    }

    private String formatApr(int apr) {
        // Plain integer text, so 8 becomes "8" rather than the "0.00" style of the field default.
        return String.valueOf(apr);
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
        // Unlike the other numeric setters, this one keeps mDateText in step with the new
        // timestamp.
        mDateText = Constants.SDF_YYYY_MM_DD.format(new Date(date));
    }

    public String getDateText() {
        return mDateText;
    }

    @Override
    public String toString() {
        return "Claim{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mApr=" + mApr +
                ", mAprText='" + mAprText + '\'' +
                ", mLimit=" + mLimit +
                ", mLimitText='" + mLimitText + '\'' +
                ", mLoanAmount=" + mLoanAmount +
                ", mLoanAmountText='" + mLoanAmountText + '\'' +
                ", mDone=" + mDone +
                ", mDate=" + mDate +
                ", mDateText='" + mDateText + '\'' +
                ", mClaimState=" + mClaimState +
                '}';
    }
}

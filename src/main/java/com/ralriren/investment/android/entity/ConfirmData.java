/*
 * Gathers what a purchase-confirmation screen needs for both direct and transfer purchases:
 * limits, coupon and interest-ticket availability, countdowns, and a breakdown of principal,
 * discount, expected interest and actual investment. Five setters (amount, principal, discount,
 * interest, invest) also fill a matching text field from BusinessHelper.formatAmountCent2Yuan.
 * Each text therefore matches its number only when the number goes through its setter. amountText
 * also has its own setter, so whichever of setAmount and setAmountText runs last decides the text.
 * The two lists of usable coupons and tickets start empty.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;

import java.util.ArrayList;

/**
 * 操作：标内，转让项目购买 确认信息
 */
public class ConfirmData {

    /**
     * Kept as a raw String, unlike the numeric limits around it; this class never parses or checks
     * it.
     */
    private String ischangeAmount;
    private long canChangeAmount; //最大能让利
    private String amountTip3; // 让利提示
    private String changeAmount;//转让金额
    private long canBidAmount;//最大能使用本金

    private long percent; // 最大可使用折扣
    private long amount; //代金券金额
    private String amountText;
    private long couponUserId;
    private long expiredTime; // 截标时间
    private long minBidAmount; // 最少投资金额
    /**
     * Both availability markers are ints, not booleans; this class gives them no meaning and
     * stores any value as given.
     */
    private int isCanUseCoupon; // 代金卷是否可用
    private int isCanUseInterestTicket; // 加息劵是否可用
    private int interestTicketValue;
    private long leftTimeBeforeOpen; // 标的开标倒计时

    //标内
    private long principalAmount;//本金
    /**
     * This field and the three other *Text fields below have getters but no setters; each is
     * written only by the setter of its matching long.
     */
    private String principalAmountText;
    private long discountAmount;//优惠
    private String discountAmountText;
    private long interestAmount;//预期收益
    private String interestAmountText;
    private long investAmount;//实际投资
    private String investAmountText;

    /**
     * Both lists start as empty ArrayLists so callers can iterate them before any set call; the
     * setters replace the reference and may store null.
     */
    private ArrayList<RedEnvelope> couponList = new ArrayList<>();      // 可用红包代金劵
    private ArrayList<InterestTicket> raiseInterestCouponList = new ArrayList<>();      // 可用加息券

    /**
     * The PREVENT_VERIFY branch prints Hack.class and ignores any Throwable; every field keeps its
     * default or initializer value.
     */
    public ConfirmData() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getAmountTip3() {
        return amountTip3;
    }

    public void setAmountTip3(String amountTip3) {
        this.amountTip3 = amountTip3;
    }

    public String getIschangeAmount() {
        return ischangeAmount;
    }

    public void setIschangeAmount(String ischangeAmount) {
        this.ischangeAmount = ischangeAmount;
    }

    public long getCanChangeAmount() {
        return canChangeAmount;
    }

    public void setCanChangeAmount(long canChangeAmount) {
        this.canChangeAmount = canChangeAmount;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    public long getCanBidAmount() {
        return canBidAmount;
    }

    public void setCanBidAmount(long canBidAmount) {
        this.canBidAmount = canBidAmount;
    }

    public long getPercent() {
        return percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    public long getAmount() {
        return amount;
    }

    /**
     * Stores the number and at once rebuilds amountText from it, overwriting any text set earlier
     * through setAmountText.
     */
    public void setAmount(long amount) {
        this.amount = amount;
        amountText = BusinessHelper.formatAmountCent2Yuan(amount);
    }

    public String getAmountText() {
        return amountText;
    }

    public long getCouponUserId() {
        return couponUserId;
    }

    public void setCouponUserId(long couponUserId) {
        this.couponUserId = couponUserId;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getMinBidAmount() {
        return minBidAmount;
    }

    public void setMinBidAmount(long minBidAmount) {
        this.minBidAmount = minBidAmount;
    }

    public int getIsCanUseCoupon() {
        return isCanUseCoupon;
    }

    public void setIsCanUseCoupon(int isCanUseCoupon) {
        this.isCanUseCoupon = isCanUseCoupon;
    }

    public int getIsCanUseInterestTicket() {
        return isCanUseInterestTicket;
    }

    public void setIsCanUseInterestTicket(int isCanUseInterestTicket) {
        this.isCanUseInterestTicket = isCanUseInterestTicket;
    }

    public int getInterestTicketValue() {
        return interestTicketValue;
    }

    public void setInterestTicketValue(int interestTicketValue) {
        this.interestTicketValue = interestTicketValue;
    }

    public long getLeftTimeBeforeOpen() {
        return leftTimeBeforeOpen;
    }

    public void setLeftTimeBeforeOpen(long leftTimeBeforeOpen) {
        this.leftTimeBeforeOpen = leftTimeBeforeOpen;
    }

    /**
     * Overrides the text derived by setAmount; a later setAmount call replaces this value again,
     * so call order matters.
     */
    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public long getPrincipalAmount() {
        return principalAmount;
    }

    /**
     * Sets the principal and refreshes principalAmountText in the same call, so the number and its
     * text stay in step through this path.
     */
    public void setPrincipalAmount(long principalAmount) {
        this.principalAmount = principalAmount;
        this.principalAmountText = BusinessHelper.formatAmountCent2Yuan(principalAmount);
    }

    public long getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Same pairing as setPrincipalAmount, here for discountAmount and discountAmountText.
     */
    public void setDiscountAmount(long discountAmount) {
        this.discountAmount = discountAmount;
        this.discountAmountText = BusinessHelper.formatAmountCent2Yuan(discountAmount);
    }

    public long getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(long interestAmount) {
        this.interestAmount = interestAmount;
        this.interestAmountText = BusinessHelper.formatAmountCent2Yuan(interestAmount);
    }

    public long getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(long investAmount) {
        this.investAmount = investAmount;
        this.investAmountText = BusinessHelper.formatAmountCent2Yuan(investAmount);
    }

    /**
     * Returns null until setPrincipalAmount has run, because the text field has no default of its
     * own.
     */
    public String getPrincipalAmountText() {
        return principalAmountText;
    }

    public String getDiscountAmountText() {
        return discountAmountText;
    }

    public String getInterestAmountText() {
        return interestAmountText;
    }

    public String getInvestAmountText() {
        return investAmountText;
    }

    /**
     * Returns the list itself, so changes made through the result alter this object.
     */
    public ArrayList<RedEnvelope> getCouponList() {
        return couponList;
    }

    public void setCouponList(ArrayList<RedEnvelope> couponList) {
        this.couponList = couponList;
    }

    public ArrayList<InterestTicket> getRaiseInterestCouponList() {
        return raiseInterestCouponList;
    }

    public void setRaiseInterestCouponList(ArrayList<InterestTicket> raiseInterestCouponList) {
        this.raiseInterestCouponList = raiseInterestCouponList;
    }

    /**
     * Prints every field; the two coupon lists go through ArrayList.toString, which calls each
     * element's own toString.
     */
    @Override
    public String toString() {
        return "ConfirmData{" +
                "ischangeAmount='" + ischangeAmount + '\'' +
                ", canChangeAmount=" + canChangeAmount +
                ", amountTip3='" + amountTip3 + '\'' +
                ", changeAmount='" + changeAmount + '\'' +
                ", canBidAmount=" + canBidAmount +
                ", percent=" + percent +
                ", amount=" + amount +
                ", amountText='" + amountText + '\'' +
                ", couponUserId=" + couponUserId +
                ", expiredTime=" + expiredTime +
                ", minBidAmount=" + minBidAmount +
                ", isCanUseCoupon=" + isCanUseCoupon +
                ", isCanUseInterestTicket=" + isCanUseInterestTicket +
                ", interestTicketValue=" + interestTicketValue +
                ", leftTimeBeforeOpen=" + leftTimeBeforeOpen +
                ", principalAmount=" + principalAmount +
                ", principalAmountText='" + principalAmountText + '\'' +
                ", discountAmount=" + discountAmount +
                ", discountAmountText='" + discountAmountText + '\'' +
                ", interestAmount=" + interestAmount +
                ", interestAmountText='" + interestAmountText + '\'' +
                ", investAmount=" + investAmount +
                ", investAmountText='" + investAmountText + '\'' +
                ", couponList=" + couponList +
                ", raiseInterestCouponList=" + raiseInterestCouponList +
                '}';
    }
}

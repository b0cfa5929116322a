/*
 * Holds a product's type and sub-index, contract address, remaining balance, profit and
 * raise-interest rates, purchase limits for regular and first-time buyers, and the tip texts shown
 * about those limits. It implements Parcelable so it can be passed between Android components.
 * writeToParcel writes all eighteen fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Adding, removing or reordering a field must
 * change both methods together, or every later value lands in the wrong field.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class CurrentEntity implements Parcelable {
    private String productType; //产品类型
    private String subIndex; //子产品id
    private String contractUrl; // 合同url
    private long currentBalance; //剩余可投本金
    private long profitRate; //收益率
    private int raiseInterestRate; //加息
    private String expectedTime; //预计时间
    private long xjgTotalAmount; //总投资额

    private String placeHolderTip; // 限额说明
    private String currentBalanceTip; // 剩余可投额度
    private long min;         //购买xjg的最低限额
    private long firstMin;    //新手限额
    private int isFirst;      // 是否新手
    private long max;         //购买xjg的最高限额
    private int platform;
    private String minTip; // 最低限额提示
    private String firstMinTip; // 新手加息限额提示
    private String limitTips; // 限额说明弹窗提示

    public String getCurrentBalanceTip() {
        return currentBalanceTip;
    }

    public void setCurrentBalanceTip(String currentBalanceTip) {
        this.currentBalanceTip = currentBalanceTip;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(String subIndex) {
        this.subIndex = subIndex;
    }

    public String getContractUrl() {
        return contractUrl;
    }

    public void setContractUrl(String contractUrl) {
        this.contractUrl = contractUrl;
    }

    public long getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(long currentBalance) {
        this.currentBalance = currentBalance;
    }

    public long getProfitRate() {
        return profitRate;
    }

    public void setProfitRate(long profitRate) {
        this.profitRate = profitRate;
    }

    public String getExpectedTime() {
        return expectedTime;
    }

    public void setExpectedTime(String expectedTime) {
        this.expectedTime = expectedTime;
    }

    public long getXjgTotalAmount() {
        return xjgTotalAmount;
    }

    public void setXjgTotalAmount(long xjgTotalAmount) {
        this.xjgTotalAmount = xjgTotalAmount;
    }

    public String getPlaceHolderTip() {
        return placeHolderTip;
    }

    public void setPlaceHolderTip(String placeHolderTip) {
        this.placeHolderTip = placeHolderTip;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getFirstMin() {
        return firstMin;
    }

    public void setFirstMin(long firstMin) {
        this.firstMin = firstMin;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public String getMinTip() {
        return minTip;
    }

    public void setMinTip(String minTip) {
        this.minTip = minTip;
    }

    public String getFirstMinTip() {
        return firstMinTip;
    }

    public void setFirstMinTip(String firstMinTip) {
        this.firstMinTip = firstMinTip;
    }

    public String getLimitTips() {
        return limitTips;
    }

    public void setLimitTips(String limitTips) {
        this.limitTips = limitTips;
    }

    public int getRaiseInterestRate() {
        return raiseInterestRate;
    }

    public void setRaiseInterestRate(int raiseInterestRate) {
        this.raiseInterestRate = raiseInterestRate;
    }

    /**
     * Prints all eighteen fields in the same order as the parcel layout.
     */
    @Override
    public String toString() {
        return "CurrentEntity{" +
                "productType='" + productType + '\'' +
                ", subIndex='" + subIndex + '\'' +
                ", contractUrl='" + contractUrl + '\'' +
                ", currentBalance=" + currentBalance +
                ", profitRate=" + profitRate +
                ", raiseInterestRate=" + raiseInterestRate +
                ", expectedTime='" + expectedTime + '\'' +
                ", xjgTotalAmount=" + xjgTotalAmount +
                ", placeHolderTip='" + placeHolderTip + '\'' +
                ", currentBalanceTip='" + currentBalanceTip + '\'' +
                ", min=" + min +
                ", firstMin=" + firstMin +
                ", isFirst=" + isFirst +
                ", max=" + max +
                ", platform=" + platform +
                ", minTip='" + minTip + '\'' +
                ", firstMinTip='" + firstMinTip + '\'' +
                ", limitTips='" + limitTips + '\'' +
                '}';
    }

    /**
     * Returning 0 says the parcel carries no special objects such as file descriptors, which holds
     * here since every field is a string or a number.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence of calls is the parcel layout: strings, longs and ints are interleaved, and
     * the Parcel constructor must read each with the matching type at the same position.
     * writeString accepts null, so unset string fields travel as null; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productType);
        dest.writeString(this.subIndex);
        dest.writeString(this.contractUrl);
        dest.writeLong(this.currentBalance);
        dest.writeLong(this.profitRate);
        dest.writeInt(this.raiseInterestRate);
        dest.writeString(this.expectedTime);
        dest.writeLong(this.xjgTotalAmount);
        dest.writeString(this.placeHolderTip);
        dest.writeString(this.currentBalanceTip);
        dest.writeLong(this.min);
        dest.writeLong(this.firstMin);
        dest.writeInt(this.isFirst);
        dest.writeLong(this.max);
        dest.writeInt(this.platform);
        dest.writeString(this.minTip);
        dest.writeString(this.firstMinTip);
        dest.writeString(this.limitTips);
    }

    /**
     * Public no-argument constructor; its PREVENT_VERIFY branch only prints Hack.class and
     * swallows any Throwable.
     */
    public CurrentEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: the third read is the string
     * contractUrl and the fourth is a long for currentBalance, matching the third and fourth
     * writes. The guarded Hack.class print runs only after every field is filled.
     */
    protected CurrentEntity(Parcel in) {
        this.productType = in.readString();
        this.subIndex = in.readString();
        this.contractUrl = in.readString();
        this.currentBalance = in.readLong();
        this.profitRate = in.readLong();
        this.raiseInterestRate = in.readInt();
        this.expectedTime = in.readString();
        this.xjgTotalAmount = in.readLong();
        this.placeHolderTip = in.readString();
        this.currentBalanceTip = in.readString();
        this.min = in.readLong();
        this.firstMin = in.readLong();
        this.isFirst = in.readInt();
        this.max = in.readLong();
        this.platform = in.readInt();
        this.minTip = in.readString();
        this.firstMinTip = in.readString();
        this.limitTips = in.readString();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Android builds instances from a parcel through this static CREATOR, and createFromParcel
     * hands the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<CurrentEntity> CREATOR = new Parcelable
            .Creator<CurrentEntity>() {
        {
            // Instance initializer of the anonymous creator: it runs the same guarded print once,
            // when CREATOR is built during class initialization.
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public CurrentEntity createFromParcel(Parcel source) {
            return new CurrentEntity(source);
        }

        @Override
        public CurrentEntity[] newArray(int size) {
            return new CurrentEntity[size];
        }
    };
}

/*
 * Carries the outcome of a bid confirmation: amounts held as long values, each with a matching
 * display string, a return code and message, and a nested Result holding a tip and a list of
 * SnatchResultItem steps. Each amount setter stores the long and immediately derives its text
 * through BusinessHelper.formatAmountCent2Yuan, so the text has no setter of its own and stays
 * paired with its value. Both the long and its text are parceled, so an unparcelled copy keeps the
 * stored text without formatting it again. DoBidResult, Result and SnatchResultItem each rebuild
 * from a Parcel through a CREATOR that reads fields in write order.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;

import java.util.ArrayList;

/**
 * 抢标确认返回的信息结构
 */
public class DoBidResult implements Parcelable {
    /**
     * Each long here has a text sibling that only its setter or the Parcel constructor fills. A
     * fresh object holds 0 and null text until the setter runs.
     */
    private long amountFixed;//扣除抵用券之后的金额
    private String amountFixedText;//扣除抵用券之后的金额
    private long coupon;//使用抵用券的金额
    private String couponText;//使用抵用券的金额
    private long realAmount;//实际金额
    private String realAmountText;//实际金额
    /**
     * Stored as given. setRetCode does no check, so codes other than 0 or 1 pass through
     * unchanged.
     */
    private int retCode;//=0表示正常, 其余=1错误码
    private String retMessage;//=""表示正常，其余错误信息
    private long userBalance;//当前用户余额
    private String userBalanceText;//当前用户余额

    private long remainingAmounts;//投标后剩余可投标金额
    private String remainingAmountsText;//投标后剩余可投标金额
    private long allInvestedAmount;//用户累计投资金额
    private String allInvestedAmountText;//用户累计投资金额
    private long curUserBiddingAmount;//当前用户该标的累计投标金额
    private String curUserBiddingAmountText;//当前用户该标的累计投标金额

    /**
     * The field initializer runs before any constructor body, so the no-arg constructor yields a
     * non-null, empty Result. The Parcel constructor replaces it with whatever was read, and
     * setResult accepts any value, null included.
     */
    private Result result = new Result();//服务器返回的result对象

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getAllInvestedAmountText() {
        return allInvestedAmountText;
    }

    public long getAllInvestedAmount() {
        return allInvestedAmount;
    }

    public void setAllInvestedAmount(long allInvestedAmount) {
        this.allInvestedAmount = allInvestedAmount;
        // The text is recomputed on every call, overwriting any text that came from a Parcel.
        this.allInvestedAmountText = BusinessHelper.formatAmountCent2Yuan(allInvestedAmount);
    }

    public String getAmountFixedText() {
        return amountFixedText;
    }

    public long getAmountFixed() {
        return amountFixed;
    }

    /**
     * amountFixed and amountFixedText change together. Callers cannot set the text alone.
     */
    public void setAmountFixed(long amountFixed) {
        this.amountFixed = amountFixed;
        this.amountFixedText = BusinessHelper.formatAmountCent2Yuan(amountFixed);
    }

    public String getRemainingAmountsText() {
        return remainingAmountsText;
    }

    public long getRemainingAmounts() {
        return remainingAmounts;
    }

    public void setRemainingAmounts(long remainingAmounts) {
        this.remainingAmounts = remainingAmounts;
        this.remainingAmountsText = BusinessHelper.formatAmountCent2Yuan(remainingAmounts);
    }

    public String getCouponText() {
        return couponText;
    }

    public long getCoupon() {
        return coupon;
    }

    public void setCoupon(long coupon) {
        this.coupon = coupon;
        this.couponText = BusinessHelper.formatAmountCent2Yuan(coupon);
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    /**
     * realAmountText and userBalanceText are read-only to callers. They change only through
     * setRealAmount, setUserBalance or the Parcel constructor.
     */
    public String getRealAmountText() {
        return realAmountText;
    }

    public String getUserBalanceText() {
        return userBalanceText;
    }

    public long getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(long realAmount) {
        this.realAmount = realAmount;
        this.realAmountText = BusinessHelper.formatAmountCent2Yuan(realAmount);
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public long getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(long userBalance) {
        this.userBalance = userBalance;
        this.userBalanceText = BusinessHelper.formatAmountCent2Yuan(userBalance);
    }

    public String getCurUserBiddingAmountText() {
        return curUserBiddingAmountText;
    }

    public long getCurUserBiddingAmount() {
        return curUserBiddingAmount;
    }

    public void setCurUserBiddingAmount(long curUserBiddingAmount) {
        this.curUserBiddingAmount = curUserBiddingAmount;
        this.curUserBiddingAmountText = BusinessHelper.formatAmountCent2Yuan(curUserBiddingAmount);
    }

    @Override
    public String toString() {
        // Includes the nested Result through its own toString, which in turn prints each
        // SnatchResultItem.
        return "DoBidResult{" +
                "amountFixed=" + amountFixed +
                ", amountFixedText='" + amountFixedText + '\'' +
                ", coupon=" + coupon +
                ", couponText='" + couponText + '\'' +
                ", realAmount=" + realAmount +
                ", realAmountText='" + realAmountText + '\'' +
                ", retCode=" + retCode +
                ", retMessage='" + retMessage + '\'' +
                ", userBalance=" + userBalance +
                ", userBalanceText='" + userBalanceText + '\'' +
                ", remainingAmounts=" + remainingAmounts +
                ", remainingAmountsText='" + remainingAmountsText + '\'' +
                ", allInvestedAmount=" + allInvestedAmount +
                ", allInvestedAmountText='" + allInvestedAmountText + '\'' +
                ", curUserBiddingAmount=" + curUserBiddingAmount +
                ", curUserBiddingAmountText='" + curUserBiddingAmountText + '\'' +
                ", result=" + result +
                '}';
    }

    /**
     * A tip string plus an ordered list of steps, parceled as the tip first and then the list.
     */
    public static class Result implements Parcelable {
        private String resultTip;//结果提示
        /**
         * Starts empty, so a Result from the no-arg constructor can be iterated without a null
         * check. setProcessItem stores the caller's list itself, not a copy.
         */
        private ArrayList<SnatchResultItem> processItem = new ArrayList<>();//结果列表

        public Result() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getResultTip() {
            return resultTip;
        }

        public void setResultTip(String resultTip) {
            this.resultTip = resultTip;
        }

        public ArrayList<SnatchResultItem> getProcessItem() {
            return processItem;
        }

        public void setProcessItem(ArrayList<SnatchResultItem> processItem) {
            this.processItem = processItem;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "resultTip='" + resultTip + '\'' +
                    ", processItem=" + processItem +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.resultTip);
            // writeTypedList flattens each SnatchResultItem through its writeToParcel. A null list
            // is written as a null marker and comes back from createTypedArrayList as null, not as
            // an empty list.
            dest.writeTypedList(processItem);
        }

        protected Result(Parcel in) {
            this.resultTip = in.readString();
            // Uses SnatchResultItem.CREATOR to rebuild each element. The order, tip then list,
            // mirrors writeToParcel.
            this.processItem = in.createTypedArrayList(SnatchResultItem.CREATOR);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        /**
         * readParcelable in DoBidResult's Parcel constructor finds this field through the class
         * loader passed there.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }

    public DoBidResult() {
        // references Hack so the class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven long/text pairs, with the int/String return code and message in the middle,
        // then the nested Result last. The Parcel constructor must read the same types in the same
        // order.
        dest.writeLong(this.amountFixed);
        dest.writeString(this.amountFixedText);
        dest.writeLong(this.coupon);
        dest.writeString(this.couponText);
        dest.writeLong(this.realAmount);
        dest.writeString(this.realAmountText);
        dest.writeInt(this.retCode);
        dest.writeString(this.retMessage);
        dest.writeLong(this.userBalance);
        dest.writeString(this.userBalanceText);
        dest.writeLong(this.remainingAmounts);
        dest.writeString(this.remainingAmountsText);
        dest.writeLong(this.allInvestedAmount);
        dest.writeString(this.allInvestedAmountText);
        dest.writeLong(this.curUserBiddingAmount);
        dest.writeString(this.curUserBiddingAmountText);
        // writeParcelable records Result's class name before its data, so readParcelable can
        // locate Result.CREATOR when reading it back.
        dest.writeParcelable(this.result, flags);
    }

    /**
     * Reads straight into the fields instead of calling the setters, so the texts are taken as
     * parceled and formatAmountCent2Yuan is not called.
     */
    protected DoBidResult(Parcel in) {
        this.amountFixed = in.readLong();
        this.amountFixedText = in.readString();
        this.coupon = in.readLong();
        this.couponText = in.readString();
        this.realAmount = in.readLong();
        this.realAmountText = in.readString();
        this.retCode = in.readInt();
        this.retMessage = in.readString();
        this.userBalance = in.readLong();
        this.userBalanceText = in.readString();
        this.remainingAmounts = in.readLong();
        this.remainingAmountsText = in.readString();
        this.allInvestedAmount = in.readLong();
        this.allInvestedAmountText = in.readString();
        this.curUserBiddingAmount = in.readLong();
        this.curUserBiddingAmountText = in.readString();
        // Replaces the default Result created by the field initializer. If null was written, this
        // field becomes null.
        this.result = in.readParcelable(Result.class.getClassLoader());
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public static final Creator<DoBidResult> CREATOR = new Creator<DoBidResult>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public DoBidResult createFromParcel(Parcel source) {
            return new DoBidResult(source);
        }

        @Override
        public DoBidResult[] newArray(int size) {
            return new DoBidResult[size];
        }
    };

    /**
     * One step in the bid result list: three strings stored without validation. status is text, so
     * callers compare strings, not numeric codes.
     */
    public static class SnatchResultItem implements Parcelable {
        private String content;
        private String desc;
        private String status;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes content, desc, status in that order; the Parcel constructor reads them back
            // in the same order.
            dest.writeString(this.content);
            dest.writeString(this.desc);
            dest.writeString(this.status);
        }

        /**
         * Leaves all three strings null until the setters run.
         */
        public SnatchResultItem() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        protected SnatchResultItem(Parcel in) {
            this.content = in.readString();
            this.desc = in.readString();
            this.status = in.readString();
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        /**
         * Used by createTypedArrayList in Result's Parcel constructor to rebuild each list
         * element.
         */
        public static final Creator<SnatchResultItem> CREATOR = new Creator<SnatchResultItem>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public SnatchResultItem createFromParcel(Parcel source) {
                return new SnatchResultItem(source);
            }

            @Override
            public SnatchResultItem[] newArray(int size) {
                return new SnatchResultItem[size];
            }
        };

        @Override
        public String toString() {
            return "SnatchResultItem{" +
                    "content='" + content + '\'' +
                    ", desc='" + desc + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}

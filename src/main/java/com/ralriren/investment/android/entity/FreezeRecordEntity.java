/*
 * Describes one freeze or unfreeze record: an amount, a time and an operation type, each paired
 * with a separately set display string, plus a log id, a month label and prompt and operation
 * strings. Only setAmount derives anything: it fills amountText through
 * BusinessHelper.formatAmountCent2Yuan. amountStr, blockedTimeStr, blockedTypeStr and
 * blockMonthStr are stored exactly as given and never checked against their numeric fields. The
 * class is not Parcelable and holds no collections.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;

public class FreezeRecordEntity {
    private long amount;// 冻结金额, input
    private String amountStr;
    /**
     * A plain long with no conversion in this class. blockedTimeStr is set on its own and may not
     * match it.
     */
    private long blockedTime;// 冻结时间,input
    private String blockedTimeStr;
    /**
     * Stored without validation, so values other than 1 or 2 are kept. blockedTypeStr is not
     * updated when this changes.
     */
    private int blockedType;// 操作类型:1.冻结 2.解冻, input
    private String blockedTypeStr;
    private String blockMonthStr;
    private long logId;
    private String opPromptTitle;
    private String opPromptContent;
    private String op;
    private String opDesc;

    /**
     * The only derived field. It has no setter and changes only inside setAmount, so amountText
     * and amountStr can hold different text for the same record.
     */
    private String amountText;

    public FreezeRecordEntity() {
        super();
        // references Hack so the class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public String getOpPromptTitle() {
        return opPromptTitle;
    }

    public void setOpPromptTitle(String opPromptTitle) {
        this.opPromptTitle = opPromptTitle;
    }

    public String getOpPromptContent() {
        return opPromptContent;
    }

    public void setOpPromptContent(String opPromptContent) {
        this.opPromptContent = opPromptContent;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public void setOpDesc(String opDesc) {
        this.opDesc = opDesc;
    }

    public String getAmountText() {
        return amountText;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
        // Recomputed on every call. A record whose amount was never set keeps amount 0 and
        // amountText null.
        this.amountText = BusinessHelper.formatAmountCent2Yuan(amount);
    }

    public String getAmountStr() {
        return amountStr;
    }

    public void setAmountStr(String amountStr) {
        this.amountStr = amountStr;
    }

    public long getBlockedTime() {
        return blockedTime;
    }

    public void setBlockedTime(long blockedTime) {
        this.blockedTime = blockedTime;
    }

    public String getBlockedTimeStr() {
        return blockedTimeStr;
    }

    public void setBlockedTimeStr(String blockedTimeStr) {
        this.blockedTimeStr = blockedTimeStr;
    }

    public int getBlockedType() {
        return blockedType;
    }

    public void setBlockedType(int blockedType) {
        this.blockedType = blockedType;
    }

    public String getBlockedTypeStr() {
        return blockedTypeStr;
    }

    public void setBlockedTypeStr(String blockedTypeStr) {
        this.blockedTypeStr = blockedTypeStr;
    }

    public String getBlockMonthStr() {
        return blockMonthStr;
    }

    public void setBlockMonthStr(String blockMonthStr) {
        this.blockMonthStr = blockMonthStr;
    }

    @Override
    public String toString() {
        // Prints both amountStr and amountText, so any mismatch between them shows up in logs.
        return "FreezeRecordEntity{" +
                "amount=" + amount +
                ", amountStr='" + amountStr + '\'' +
                ", blockedTime=" + blockedTime +
                ", blockedTimeStr='" + blockedTimeStr + '\'' +
                ", blockedType=" + blockedType +
                ", blockedTypeStr='" + blockedTypeStr + '\'' +
                ", blockMonthStr='" + blockMonthStr + '\'' +
                ", logId=" + logId +
                ", opPromptTitle='" + opPromptTitle + '\'' +
                ", opPromptContent='" + opPromptContent + '\'' +
                ", op='" + op + '\'' +
                ", opDesc='" + opDesc + '\'' +
                ", amountText='" + amountText + '\'' +
                '}';
    }
}

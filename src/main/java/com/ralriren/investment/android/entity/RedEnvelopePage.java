/*
 * Holds one page of red envelopes with two totals and a rule text; unlike RedEnvelope it is not
 * Parcelable. Setting a total also stores its text from BusinessHelper.formatAmountCent2Yuan, and
 * the text getters fall back to "0.00" when no text is held.
 */
package com.ralriren.investment.android.entity;

import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopePage {

    private long typeAmount;
    private String typeAmountText;//格式化后的红包总金额

    private long ineffectiveAmount;
    private String ineffectiveAmountText;//格式化后的失效红包总金额

    /**
     * Starts as an empty string, so getCouponRule returns non-null until setCouponRule is given
     * null.
     */
    private String couponRule = "";
    private List<RedEnvelope> list;

    public RedEnvelopePage() {
        // Starts with an empty list so getList is non-null by default; setList can replace it,
        // including with null.
        list = new ArrayList<>();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public long getTypeAmount() {
        return typeAmount;
    }

    public void setTypeAmount(long typeAmount) {
        this.typeAmount = typeAmount;
        this.typeAmountText = BusinessHelper.formatAmountCent2Yuan(typeAmount);
    }

    public String getTypeAmountText() {
        // Returns "0.00" while typeAmountText is null or empty, for example before setTypeAmount
        // has run.
        return TextUtils.isEmpty(typeAmountText) ? "0.00" : typeAmountText;
    }

    public long getIneffectiveAmount() {
        return ineffectiveAmount;
    }

    public void setIneffectiveAmount(long ineffectiveAmount) {
        this.ineffectiveAmount = ineffectiveAmount;
        this.ineffectiveAmountText = BusinessHelper.formatAmountCent2Yuan(ineffectiveAmount);
    }

    public String getIneffectiveAmountText() {
        // Uses the same "0.00" fallback as getTypeAmountText.
        return TextUtils.isEmpty(ineffectiveAmountText) ? "0.00" : ineffectiveAmountText;
    }

    public String getCouponRule() {
        return couponRule;
    }

    public void setCouponRule(String couponRule) {
        this.couponRule = couponRule;
    }

    public List<RedEnvelope> getList() {
        return list;
    }

    public void setList(List<RedEnvelope> list) {
        this.list = list;
    }

    /**
     * Appends the character 元 to BusinessHelper's formatted text for the given amount.
     */
    private static String formatAmount(long account) {
        return BusinessHelper.formatAmountCent2Yuan(account) + "元";
    }

    @Override
    public String toString() {
        return "RedEnvelopePage{" +
                "couponRule='" + couponRule + '\'' +
                ", typeAmount=" + typeAmount +
                ", typeAmountText='" + typeAmountText + '\'' +
                ", ineffectiveAmount=" + ineffectiveAmount +
                ", ineffectiveAmountText='" + ineffectiveAmountText + '\'' +
                ", list=" + list +
                '}';
    }
}

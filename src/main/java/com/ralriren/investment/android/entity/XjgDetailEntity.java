/*
 * Models a detail result in parts: a TopEntity with a title, a tooltip and contract text and url,
 * a transAmount string, a list of DetailContentItem entries, and a BottomEntity with profit values
 * and button flags. Each class only stores and returns values and computes nothing. detail starts
 * as an empty ArrayList, while top and bottom start null. Callers must therefore null-check top
 * and bottom, but they can iterate detail until setDetail replaces it.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class XjgDetailEntity {

    /**
     * Has no initial value and stays null until setTop is called. bottom behaves the same way.
     */
    private TopEntity top;
    private String transAmount;
    /**
     * Starts empty rather than null, so iterating getDetail on a fresh object yields zero items
     * instead of throwing.
     */
    private List<DetailContentItem> detail = new ArrayList<>();
    private BottomEntity bottom;

    public XjgDetailEntity() {
        // When PatchVerifier.PREVENT_VERIFY is set, this references Hack.class. Any Throwable from
        // doing so is swallowed, so construction continues.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public BottomEntity getBottom() {
        return bottom;
    }

    public void setBottom(BottomEntity bottom) {
        this.bottom = bottom;
    }

    public List<DetailContentItem> getDetail() {
        return detail;
    }

    /**
     * Keeps the caller's list reference, including null. getDetail returns that same list, so
     * changes made through either side are shared.
     */
    public void setDetail(List<DetailContentItem> detail) {
        this.detail = detail;
    }

    public TopEntity getTop() {
        return top;
    }

    public void setTop(TopEntity top) {
        this.top = top;
    }

    @Override
    public String toString() {
        // detail prints through List.toString, which calls each item's toString. A fresh object,
        // for example, shows "detail=[]" and "top=null".
        return "XjgDetailEntity{" +
                "top=" + top +
                ", transAmount='" + transAmount + '\'' +
                ", detail=" + detail +
                ", bottom=" + bottom +
                '}';
    }

    public static class TopEntity {
        private String tooltip;
        private String title;
        /**
         * contractStr and contractUrl are independent strings. Nothing links them, so either one
         * may be set without the other.
         */
        private String contractStr;
        private String contractUrl;

        public TopEntity() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getContractStr() {
            return contractStr;
        }

        public void setContractStr(String contractStr) {
            this.contractStr = contractStr;
        }

        public String getContractUrl() {
            return contractUrl;
        }

        public void setContractUrl(String contractUrl) {
            this.contractUrl = contractUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTooltip() {
            return tooltip;
        }

        public void setTooltip(String tooltip) {
            this.tooltip = tooltip;
        }

        @Override
        public String toString() {
            return "TopEntity{" +
                    "tooltip='" + tooltip + '\'' +
                    ", title='" + title + '\'' +
                    ", contractStr='" + contractStr + '\'' +
                    ", contractUrl='" + contractUrl + '\'' +
                    '}';
        }
    }

    public static class BottomEntity {
        /**
         * showProfits, redeemButton and cancelButton are int flags that default to 0. What any
         * nonzero value means is not defined here.
         */
        private int showProfits;
        /**
         * Has no initial list and stays null until setProfits is called. toString then prints
         * "profits=null".
         */
        private List<Integer> profits;
        private int redeemButton;
        private int cancelButton;
        private String profitsTip;

        public BottomEntity() {
            // Same guarded Hack reference as the outer constructor.
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getProfitsTip() {
            return profitsTip;
        }

        public void setProfitsTip(String profitsTip) {
            this.profitsTip = profitsTip;
        }

        public int getShowProfits() {
            return showProfits;
        }

        public void setShowProfits(int showProfits) {
            this.showProfits = showProfits;
        }

        public List<Integer> getProfits() {
            return profits;
        }

        public void setProfits(List<Integer> profits) {
            this.profits = profits;
        }

        public int getRedeemButton() {
            return redeemButton;
        }

        public void setRedeemButton(int redeemButton) {
            this.redeemButton = redeemButton;
        }

        public int getCancelButton() {
            return cancelButton;
        }

        public void setCancelButton(int cancelButton) {
            this.cancelButton = cancelButton;
        }

        @Override
        public String toString() {
            return "BottomEntity{" +
                    "showProfits=" + showProfits +
                    ", profits=" + profits +
                    ", redeemButton=" + redeemButton +
                    ", cancelButton=" + cancelButton +
                    ", profitsTip='" + profitsTip + '\'' +
                    '}';
        }
    }
}

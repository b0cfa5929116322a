/*
 * Carries the detail of one deposit as read from a response: an id and status codes, the texts
 * that go with them, two links, the quit figures and a list of detail rows. It has no logic; each
 * getter returns the stored value and each setter overwrites it. Unlike MyAccountItem it is not
 * Serializable, so it cannot be written to a disk cache through Java serialization as it stands.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one deposit: texts, the quit figures (interest, fee, principal) and the rows.
 */
public class MyDepositMoneyDetail {

    /**
     * Stays 0 until set, since a long field cannot be null; 0 therefore also means the id was
     * never filled.
     */
    private long bidId;
    /**
     * status and operateStatus are numeric codes whose wording lives separately in statusText and
     * operateStatusText; nothing here keeps each code and its text in step.
     */
    private int status;
    private int operateStatus;
    private String title;
    private String titleCopy;
    private String statusText;
    private String operateStatusText;
    private String protocolUrl;
    private String detailUrl;
    /**
     * interest, fee and principal are kept as strings, so they are shown as received and any sum
     * or comparison needs parsing first.
     */
    private String interest;
    private String fee;
    private String principal;
    private String dqbQuitText;
    /**
     * Starts as an empty list so a fresh object can be iterated at once, but setDetail accepts
     * null and getDetail then returns null.
     */
    private List<DetailContentItem> detail = new ArrayList<>();

    public MyDepositMoneyDetail() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public long getBidId() {
        return bidId;
    }

    public void setBidId(long bidId) {
        this.bidId = bidId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOperateStatus() {
        return operateStatus;
    }

    public void setOperateStatus(int operateStatus) {
        this.operateStatus = operateStatus;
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

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getOperateStatusText() {
        return operateStatusText;
    }

    public void setOperateStatusText(String operateStatusText) {
        this.operateStatusText = operateStatusText;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getDqbQuitText() {
        return dqbQuitText;
    }

    public void setDqbQuitText(String dqbQuitText) {
        this.dqbQuitText = dqbQuitText;
    }

    public List<DetailContentItem> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailContentItem> detail) {
        this.detail = detail;
    }
}

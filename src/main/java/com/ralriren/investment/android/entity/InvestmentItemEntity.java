/*
 * Holds one investment record: ids, a date and title, a status code with its text, a request type,
 * asset mode and channel codes with their display strings, and a list of KeyValueDetail rows. It
 * is a plain mutable bean with no parcel support and no validation. Values go in through setters
 * and come out through getters and toString.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class InvestmentItemEntity {
    /**
     * Declared as an int, while bidId is a long.
     */
    private int transId;
    private String dateString;
    private String title;
    private int status;
    private long bidId;
    private String statusText;
    private String feature;
    private String requestType;
    /**
     * Starts as an empty ArrayList, so getItems never returns null unless setItems was given null.
     * getItems returns this same list, so callers that add to it change this entity. setItems
     * stores the caller's list without copying it.
     */
    private List<KeyValueDetail> items = new ArrayList<>();
    /**
     * A numeric code paired with assetModeStr. The two are set separately, so nothing keeps them
     * in agreement; the same holds for assetChannel and assetChannelStr.
     */
    private int assetMode;
    private String assetModeStr;
    private int assetChannel;
    private String assetChannelStr;

    /**
     * When PatchVerifier.PREVENT_VERIFY is true, Hack.class is printed. Any Throwable from this is
     * swallowed, so construction proceeds.
     */
    public InvestmentItemEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getTransId() {
        return transId;
    }

    public void setTransId(int transId) {
        this.transId = transId;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getBidId() {
        return bidId;
    }

    public void setBidId(long bidId) {
        this.bidId = bidId;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public List<KeyValueDetail> getItems() {
        return items;
    }

    public void setItems(List<KeyValueDetail> items) {
        this.items = items;
    }

    public int getAssetMode() {
        return assetMode;
    }

    public void setAssetMode(int assetMode) {
        this.assetMode = assetMode;
    }

    public int getAssetChannel() {
        return assetChannel;
    }

    public void setAssetChannel(int assetChannel) {
        this.assetChannel = assetChannel;
    }

    public String getAssetModeStr() {
        return assetModeStr;
    }

    public void setAssetModeStr(String assetModeStr) {
        this.assetModeStr = assetModeStr;
    }

    public String getAssetChannelStr() {
        return assetChannelStr;
    }

    public void setAssetChannelStr(String assetChannelStr) {
        this.assetChannelStr = assetChannelStr;
    }

    @Override
    public String toString() {
        // transId is left out of the output. items is printed through the list's own toString,
        // which calls toString on each KeyValueDetail.
        return "InvestmentItemEntity{" +
                "bidId=" + bidId +
                ", dateString='" + dateString + '\'' +
                ", title='" + title + '\'' +
                ", status=" + status +
                ", statusText='" + statusText + '\'' +
                ", feature='" + feature + '\'' +
                ", requestType='" + requestType + '\'' +
                ", items=" + items +
                ", assetMode=" + assetMode +
                ", assetModeStr='" + assetModeStr + '\'' +
                ", assetChannel=" + assetChannel +
                ", assetChannelStr='" + assetChannelStr + '\'' +
                '}';
    }
}

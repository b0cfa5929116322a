/*
 * Describes one home-page category: a type name, a display flag, two description lines, an image
 * URL, two list keys, and the bids listed under it as MainCategoryBid objects. It is a plain
 * mutable bean. toString prints the nested bids through their own toString.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class MainCategory {
    private String homeTypeName;
    /**
     * An int flag stored as given; this class gives no meaning to its values.
     */
    private int displaySelf;
    private String firstDescription;
    private String secondDescription;
    private String imageUrl;
    private String listTypeKey;
    private String listProductTypeKey;

    /**
     * Starts empty, so getBidListItems is non-null until setBidListItems is called with null. The
     * getter hands out this same list and the setter keeps the caller's list without copying, so
     * changes on either side are shared.
     */
    private List<MainCategoryBid> bidListItems = new ArrayList<MainCategoryBid>();

    /**
     * With PatchVerifier.PREVENT_VERIFY true, Hack.class is printed. Any Throwable from this is
     * discarded.
     */
    public MainCategory() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getDisplaySelf() {
        return displaySelf;
    }

    public void setDisplaySelf(int displaySelf) {
        this.displaySelf = displaySelf;
    }

    public String getHomeTypeName() {
        return homeTypeName;
    }

    public void setHomeTypeName(String homeTypeName) {
        this.homeTypeName = homeTypeName;
    }

    public String getFirstDescription() {
        return firstDescription;
    }

    public void setFirstDescription(String firstDescription) {
        this.firstDescription = firstDescription;
    }

    public String getSecondDescription() {
        return secondDescription;
    }

    public void setSecondDescription(String secondDescription) {
        this.secondDescription = secondDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getListTypeKey() {
        return listTypeKey;
    }

    public void setListTypeKey(String listTypeKey) {
        this.listTypeKey = listTypeKey;
    }

    public String getListProductTypeKey() {
        return listProductTypeKey;
    }

    public void setListProductTypeKey(String listProductTypeKey) {
        this.listProductTypeKey = listProductTypeKey;
    }

    public List<MainCategoryBid> getBidListItems() {
        return bidListItems;
    }

    public void setBidListItems(List<MainCategoryBid> bidListItems) {
        this.bidListItems = bidListItems;
    }

    @Override
    public String toString() {
        // Includes the full bid list, so the output grows with the number of bids and each bid's
        // own field dump.
        return "MainCategory{" +
                "homeTypeName='" + homeTypeName + '\'' +
                ", displaySelf=" + displaySelf +
                ", firstDescription='" + firstDescription + '\'' +
                ", secondDescription='" + secondDescription + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", listTypeKey='" + listTypeKey + '\'' +
                ", listProductTypeKey='" + listProductTypeKey + '\'' +
                ", bidListItems=" + bidListItems +
                '}';
    }
}

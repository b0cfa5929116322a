/*
 * Carries the text, image URL and two list keys for a home-page category banner. These are the
 * same descriptive fields as MainCategory, without the bid list or the display flag. It is a plain
 * mutable bean with only getters, setters and toString.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class MainCategoryBanner {
    private String firstDescription;
    private String secondDescription;
    /**
     * Paired with listProductTypeKey. Both are stored as plain strings and neither is checked
     * here.
     */
    private String listTypeKey;
    private String listProductTypeKey;
    private String imageUrl;

    public MainCategoryBanner() {
        // With PatchVerifier.PREVENT_VERIFY true, Hack.class is printed. Any Throwable from that
        // is swallowed, so construction always proceeds.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    @Override
    public String toString() {
        return "MainCategoryBanner{" +
                "firstDescription='" + firstDescription + '\'' +
                ", secondDescription='" + secondDescription + '\'' +
                ", listTypeKey='" + listTypeKey + '\'' +
                ", listProductTypeKey='" + listProductTypeKey + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}

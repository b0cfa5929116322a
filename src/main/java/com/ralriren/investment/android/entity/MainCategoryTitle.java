/*
 * Holds three strings for one category title, a home type name and two list keys, each with a
 * plain getter and setter. toString prints all three, and the no-argument constructor runs the
 * PatchVerifier check that the other entity classes in this package also run.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class MainCategoryTitle {

    private String homeTypeName;
    private String listTypeKey;
    private String listProductTypeKey;

    /**
     * When PatchVerifier.PREVENT_VERIFY is true, the constructor prints Hack.class and swallows
     * any Throwable from that step, so building the object never fails because of it.
     */
    public MainCategoryTitle() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getHomeTypeName() {
        return homeTypeName;
    }

    public void setHomeTypeName(String homeTypeName) {
        this.homeTypeName = homeTypeName;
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
        return "MainCategoryTitle{" +
                "homeTypeName='" + homeTypeName + '\'' +
                ", listTypeKey='" + listTypeKey + '\'' +
                ", listProductTypeKey='" + listProductTypeKey + '\'' +
                '}';
    }


}

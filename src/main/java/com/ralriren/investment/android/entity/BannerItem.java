package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A home banner of the older home screen: picture, link or screen to open, and whether the
 * target needs a login.
 */
public class BannerItem {

    private String picture;
    private String link;
    private String title;
    private String className;
    private String packageName;
    private boolean needlogin;

    public BannerItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isNeedlogin() {
        return needlogin;
    }

    public void setNeedlogin(boolean needlogin) {
        this.needlogin = needlogin;
    }
}

/*
 * Holds the settings for one advertising banner: an on/off switch, the image address, an H5 page
 * address and title, and an IntentEntity for navigating inside the app. Each field is read and
 * written through plain accessors with no checks, so every field is false or null until its setter
 * runs. toString prints each field and relies on IntentEntity's own toString for appSkipInfo.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.patch.PatchVerifier;

public class AdBanner {
    /**
     * banner开关是否打开
     */
    private boolean isOpen;
    /**
     * banner图片地址
     */
    private String bannerUrl;
    /**
     * h5请求地址
     */
    private String h5Url;
    /**
     * h5页面标题
     */
    private String h5Title;
    /**
     * app跳转信息
     */
    private IntentEntity appSkipInfo;

    /**
     * When PatchVerifier.PREVENT_VERIFY is true, the constructor only prints Hack.class and
     * swallows any Throwable, so this step can never make construction fail and it sets no field.
     */
    public AdBanner() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5Title() {
        return h5Title;
    }

    public void setH5Title(String h5Title) {
        this.h5Title = h5Title;
    }

    public IntentEntity getAppSkipInfo() {
        return appSkipInfo;
    }

    public void setAppSkipInfo(IntentEntity appSkipInfo) {
        this.appSkipInfo = appSkipInfo;
    }

    @Override
    public String toString() {
        return "AdBanner{" +
                "isOpen=" + isOpen +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", h5Url='" + h5Url + '\'' +
                ", h5Title='" + h5Title + '\'' +
                ", appSkipInfo=" + appSkipInfo +
                '}';
    }
}

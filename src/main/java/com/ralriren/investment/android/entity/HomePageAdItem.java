/*
 * Models one home-page advertising entry: a title, a code, a tabType string and a list of SubItem
 * entries, each holding four URL strings. Neither class is Parcelable and neither initializes its
 * fields, so subitem stays null, not empty, until setSubitem runs. SubItem exposes its four fields
 * both directly and through getters and setters, which read and write the same storage.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.List;

/**
 * 首页广告对象
 */
public class HomePageAdItem {
    private String title;
    private String code;
    private String tabType;
    /**
     * Unlike the lists in DepositMoneyListEntity, this list is not created in the constructor, so
     * callers must null-check getSubitem.
     */
    private List<SubItem> subitem;

    public HomePageAdItem() {
        // references Hack so the class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public List<SubItem> getSubitem() {
        return subitem;
    }

    public void setSubitem(List<SubItem> subitem) {
        this.subitem = subitem;
    }

    @Override
    public String toString() {
        // Prints subitem through List.toString, which calls SubItem.toString for each element, or
        // prints null if the list was never set.
        return "HomePageAdItem{" +
                "title='" + title + '\'' +
                ", code='" + code + '\'' +
                ", tabType='" + tabType + '\'' +
                ", subitem=" + subitem +
                '}';
    }

    public static class SubItem {
        /**
         * These fields are public, so code can assign them directly without the setters. Both
         * routes change the same field.
         */
        public String announceUrl;
        public String bannerUrl;
        public String popUrl;
        public String guideUrl;

        public SubItem() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getAnnounceUrl() {
            return announceUrl;
        }

        public void setAnnounceUrl(String announceUrl) {
            this.announceUrl = announceUrl;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public String getPopUrl() {
            return popUrl;
        }

        public void setPopUrl(String popUrl) {
            this.popUrl = popUrl;
        }

        public String getGuideUrl() {
            return guideUrl;
        }

        public void setGuideUrl(String guideUrl) {
            this.guideUrl = guideUrl;
        }

        @Override
        public String toString() {
            return "SubItem{" +
                    "announceUrl='" + announceUrl + '\'' +
                    ", bannerUrl='" + bannerUrl + '\'' +
                    ", popUrl='" + popUrl + '\'' +
                    ", guideUrl='" + guideUrl + '\'' +
                    '}';
        }
    }
}

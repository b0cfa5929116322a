/*
 * Serializable tree describing the main screen's tabs, shaped like the JSON sample above. A
 * MainConfig holds a list of TabItem, and each TabItem holds a list of SubTabItem carrying URLs
 * and a code. Accessor names match the sample's keys, such as subitem and announceUrl. TabItem and
 * SubTabItem are inner classes, not static ones, so each instance keeps a hidden reference to its
 * enclosing object, and serialising one also serialises that outer object.
 */
package com.ralriren.investment.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//{"data":[{"title":"首页","code":"tabRoot","tabType":"NativeActivity",
//"subitem":[{"announceUrl":"a","bannerUrl":"b","popUrl":"c","guideUrl":"d","url":"e","code":"tabRoot"}]},
//{"title":"投资","code":"tabTender","tabType":"NativeFragment","subitem":[]}]}
public class MainConfig implements Serializable {
    /**
     * Starts as an empty list, so getData never returns null unless setData is given null.
     */
    private List<TabItem> data =new ArrayList<>();

    public List<TabItem> getData() {
        return data;
    }

    public void setData(List<TabItem> data) {
        this.data = data;
    }

    /**
     * Prints the whole tree, since each TabItem and SubTabItem toString includes its nested list.
     */
    @Override
    public String toString() {
        return "MainConfig{" +
                "data=" + data +
                '}';
    }

    /**
     * In the sample, tabRoot has tabType NativeActivity, and tabTender has NativeFragment with an
     * empty subitem list.
     */
    public class TabItem implements Serializable {
        String title;
        String code;
        String tabType;
        /**
         * Empty by default, which matches tabs like tabTender whose subitem array is empty.
         */
        List<SubTabItem> subitem = new ArrayList<>();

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

        public List<SubTabItem> getSubitem() {
            return subitem;
        }

        public void setSubitem(List<SubTabItem> subitem) {
            this.subitem = subitem;
        }

        @Override
        public String toString() {
            return "TabItem{" +
                    "title='" + title + '\'' +
                    ", code='" + code + '\'' +
                    ", tabType='" + tabType + '\'' +
                    ", subitem=" + subitem +
                    '}';
        }

        /**
         * Holds per-tab URLs; in the sample, its code repeats its tab's code, tabRoot.
         */
        public class SubTabItem implements Serializable {
            String announceUrl;
            String bannerUrl;
            String popUrl;
            String guideUrl;
            String url;
            String code;
            /**
             * Not among the sample's keys, so it stays an empty list unless it is set through
             * setHomePageGuideItemList.
             */
            private List<HomePageGuide.HomePageGuideItem> homePageGuideItemList = new ArrayList<>();


            public List<HomePageGuide.HomePageGuideItem> getHomePageGuideItemList() {
                return homePageGuideItemList;
            }

            public void setHomePageGuideItemList(List<HomePageGuide.HomePageGuideItem> homePageGuideItemList) {
                this.homePageGuideItemList = homePageGuideItemList;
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

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            @Override
            public String toString() {
                return "SubTabItem{" +
                        "announceUrl='" + announceUrl + '\'' +
                        ", bannerUrl='" + bannerUrl + '\'' +
                        ", popUrl='" + popUrl + '\'' +
                        ", guideUrl='" + guideUrl + '\'' +
                        ", url='" + url + '\'' +
                        ", code='" + code + '\'' +
                        ", homePageGuideItemList=" + homePageGuideItemList +
                        '}';
            }
        }
    }
}

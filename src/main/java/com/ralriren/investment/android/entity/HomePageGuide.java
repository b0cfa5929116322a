package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The home guide row: its entries in display order.
 */
public class HomePageGuide {

    private List<HomePageGuideItem> data = new ArrayList<>();

    public HomePageGuide() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * The entries, as whichever guide item type the caller works with.
     */
    @SuppressWarnings("unchecked")
    public <T extends com.ralriren.investment.android.entity.HomePageGuideItem> List<T> getData() {
        return (List<T>) data;
    }

    public void setData(List<HomePageGuideItem> data) {
        this.data = data;
    }

    /**
     * The older screens' guide entry: the top-level HomePageGuideItem plus a subtitle. Java
     * serialization keeps only the fields declared here; the inherited ones are not written.
     */
    public static class HomePageGuideItem extends com.ralriren.investment.android.entity.HomePageGuideItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String subTitle;

        public HomePageGuideItem() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }
    }
}

package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account-menu configuration of the older account screen.
 */
public class MyAccountConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MyAccountItem> data = new ArrayList<>();

    public MyAccountConfig() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public List<MyAccountItem> getData() {
        return data;
    }

    public void setData(List<MyAccountItem> data) {
        this.data = data;
    }

    /**
     * One row: a screen (className) or a page (url) to open.
     */
    public static class MyAccountItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String code;
        private String url;
        private String title;
        private String subTitle;
        private String image;
        private String version;
        private String className;
        private String packageName;

        public MyAccountItem() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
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
    }
}

/*
 * Holds one quarterly report entry as three strings: the title, the URL of its page and the URL of
 * its cover image, each null until set.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A quarterly report: title, page and cover URL.
 */
public class SeasonReport {

    /**
     * None of the three fields is validated, so an empty or malformed URL passes through
     * unchanged.
     */
    private String title;
    private String url;
    private String image;

    public SeasonReport() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

/*
 * Holds one announcement's title and link. It is filled through the no-argument constructor and
 * the setters, and nothing here checks that either field is set.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * An announcement: title and the page it links to.
 */
public class AnnouncementItem {

    /**
     * Both fields stay null until their setters are called.
     */
    private String title;
    private String link;

    public AnnouncementItem() {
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}

/*
 * A plain holder for an icon string (iconA) and a content string, with a toString that prints both
 * quoted. Its constructor runs the same PatchVerifier.PREVENT_VERIFY check as the other entities.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class ExtraContentItem {
    private String iconA;
    private String content;

    /**
     * Neither field is initialized, so both getters return null until the setters run.
     */
    public ExtraContentItem() {
        super();
        // references Hack so the class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconA() {
        return iconA;
    }

    public void setIconA(String iconA) {
        this.iconA = iconA;
    }

    @Override
    public String toString() {
        return "ExtraContentItem{" +
                "iconA='" + iconA + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}

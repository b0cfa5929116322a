package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * An entry of the "more" screen: the code its click handler switches on, its title and icon.
 */
public class Feature {

    private final String code;
    private final String title;
    private final int iconId;

    public Feature(String code, String title, int iconId) {
        this.code = code;
        this.title = title;
        this.iconId = iconId;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    /** Drawable resource id of the icon. */
    public int getIconId() {
        return iconId;
    }
}

/*
 * Holds a partner's description and logo image URL as two strings, both null until set, with no
 * behaviour beyond the accessors.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A partner: its logo URL and description.
 */
public class Partner {

    private String description;
    private String image;

    public Partner() {
        // Touches Hack.class only when this flag is true and swallows any Throwable that raises.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

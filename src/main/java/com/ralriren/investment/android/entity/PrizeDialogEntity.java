/*
 * Holds what the prize popup shows: a title, the text of its button and the list of Prize entries
 * to announce, with no logic beyond getters and setters.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Prizes to announce in the prize popup.
 */
public class PrizeDialogEntity {

    private String title;
    private String buttonText;
    /**
     * Starts empty rather than null so a fresh object can be iterated, though setItems may still
     * store null.
     */
    private List<Prize> items = new ArrayList<>();

    public PrizeDialogEntity() {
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

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public List<Prize> getItems() {
        return items;
    }

    public void setItems(List<Prize> items) {
        this.items = items;
    }
}

package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * One key/value row of a detail screen. type "hasTip" makes the key show keyTip; valueColor is
 * hex without "#"; valueIconsA are icon URLs after the value.
 */
public class DetailContentItem extends KeyValuePair {

    private String valueColor;
    private List<String> valueIconsA = new ArrayList<>();

    public DetailContentItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getValueColor() {
        return valueColor;
    }

    public void setValueColor(String valueColor) {
        this.valueColor = valueColor;
    }

    public List<String> getValueIconsA() {
        return valueIconsA;
    }

    public void setValueIconsA(List<String> valueIconsA) {
        this.valueIconsA = valueIconsA;
    }
}

package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * One key/value row of a detail screen. type "hasTip" makes the key show keyTip; valueColor is
 * hex without "#"; valueIconsA are icon URLs after the value.
 */
public class DetailContentItem {

    private String key;
    private String value;
    private String keyTip;
    private String type;
    private String valueColor;
    private List<String> valueIconsA = new ArrayList<>();

    public DetailContentItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKeyTip() {
        return keyTip;
    }

    public void setKeyTip(String keyTip) {
        this.keyTip = keyTip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

/*
 * Holds one figure in a list row, as plain strings with no logic. The value and its unit are kept
 * apart, and valueFeature holds an optional icon URL that stays null when there is none.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * One figure of a list row: key, value with its unit, and an optional feature icon URL.
 */
public class KeyValueDetail {

    private String key;
    private String value;
    /**
     * Kept apart from value, so value "8.5" and unit "%" stay two strings; nothing here joins
     * them.
     */
    private String valueUnit;
    private String valueFeature;

    public KeyValueDetail() {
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

    public String getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public String getValueFeature() {
        return valueFeature;
    }

    public void setValueFeature(String valueFeature) {
        this.valueFeature = valueFeature;
    }
}

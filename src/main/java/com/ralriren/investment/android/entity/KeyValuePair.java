/*
 * Holds one header figure as plain strings. Its only rule lives in its data: a type of "hasTip"
 * marks that keyTip is shown on tap. DetailContentItem extends it with a value colour and icons.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A header figure: key and value; type "hasTip" makes it tappable to show keyTip.
 */
public class KeyValuePair {

    private String key;
    private String value;
    private String keyTip;
    /**
     * The class comment names only "hasTip"; keyTip matters only when type has that value.
     */
    private String type;

    public KeyValuePair() {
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
}

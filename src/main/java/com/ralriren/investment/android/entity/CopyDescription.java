package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * The words shown over the splash picture and how long they stay (ms).
 */
public class CopyDescription {

    private String text;
    private String desc;
    private String inscribe;
    private long keepTime;

    public CopyDescription() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInscribe() {
        return inscribe;
    }

    public void setInscribe(String inscribe) {
        this.inscribe = inscribe;
    }

    public long getKeepTime() {
        return keepTime;
    }

    public void setKeepTime(long keepTime) {
        this.keepTime = keepTime;
    }
}

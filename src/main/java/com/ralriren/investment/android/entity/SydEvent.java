/*
 * Holds one milestone as two strings, the time as display text rather than a parsed date and the
 * content shown beside it; both stay null until set.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A milestone of the platform: when and what.
 */
public class SydEvent {

    private String time;
    private String content;

    public SydEvent() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Holds the three string fields of the reply to a scanned login code, all null until set; callers
 * compare stat and type themselves, since the class makes no check.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Reply to a scanned login code: stat "ok" on success, type "login", msg to show otherwise.
 */
public class QRScanResult {

    /**
     * Compare from the literal side, e.g. "ok".equals(stat), so a missing stat gives false rather
     * than an exception.
     */
    private String stat;
    private String type;
    private String msg;

    public QRScanResult() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

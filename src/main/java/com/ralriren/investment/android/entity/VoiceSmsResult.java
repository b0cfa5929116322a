package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Outcome of a securitysms request: code 0 sent, 3 blacklisted, 101 SMS failed (a voice code
 * may be offered), 102 call customer service; message to show and the countdown in seconds.
 * The older screens read the public fields.
 */
public class VoiceSmsResult {

    public int code;
    public String message;
    public int needWaitTime;

    public VoiceSmsResult() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNeedWaitTime() {
        return needWaitTime;
    }

    public void setNeedWaitTime(int needWaitTime) {
        this.needWaitTime = needWaitTime;
    }
}

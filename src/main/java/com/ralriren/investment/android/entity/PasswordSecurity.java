/*
 * Lists five password security levels: NONE, INVALID, LOW, MID and HIGH. Their declaration order
 * fixes their ordinal() and compareTo results.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/** 密码安全性等级
 */
public enum PasswordSecurity {
    NONE, INVALID, LOW, MID, HIGH;

    PasswordSecurity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }
}

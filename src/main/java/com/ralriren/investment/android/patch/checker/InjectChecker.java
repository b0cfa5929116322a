/*
 * Holds no state or logic; constructing it references Hack.class only below API 21, swallowing any
 * Throwable that this raises.
 */
package com.ralriren.investment.android.patch.checker;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 此类为占位类，并不执行具体操作，仅仅引用Hack类
 */
public class InjectChecker {
    public InjectChecker() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable ignored) {
            }
        }
    }
}

/*
 * Defines five user type codes as int constants, valued 1 to 5 in declaration order. The private
 * constructor stops other classes from creating instances with new.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 用户类型。
 */
public final class UserType {

    public static final int A1 = 1;
    public static final int B1 = 2;
    public static final int B2 = 3;
    public static final int C1 = 4;
    public static final int C2 = 5;

    private UserType() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }
}

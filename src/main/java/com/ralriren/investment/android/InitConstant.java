/*
 * Holds app constants, including a set of version-init keys that a static initializer builds once
 * and that contains only FEATURE_GUIDES.
 */
package com.ralriren.investment.android;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.HashSet;
import java.util.Set;

/**
 * 一些常量
 */
public final class InitConstant {
    private InitConstant() {
        // 引用 Hack 类以避免类被预校验，便于打补丁
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public final static String FEATURE_GUIDES = "feature_guides";

    private static Set<String> sVersionInitSet;

    static {
        sVersionInitSet = new HashSet<String>();
        sVersionInitSet.add(FEATURE_GUIDES);
    }


    /**
     * Returns the same set instance on every call, so anything a caller adds or removes is seen by
     * every later caller.
     */
    public static Set<String> getVersionInitSet() {
        return sVersionInitSet;
    }
}

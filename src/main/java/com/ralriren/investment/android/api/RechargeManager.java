/*
 * Holds recharge context shared across the whole process in static fields: the class of the
 * activity that started a recharge, and the referer, which defaults to NORMAL. RechargeApi sets
 * both, and the reset methods restore null and NORMAL.
 */
package com.ralriren.investment.android.api;

public class RechargeManager {

    public static final String BUNDLE_KEY_START_CLASS = "start_class";

    public enum REFERER {
        NORMAL, BID;
    }

    private static Class sStartClass;

    private static REFERER sCurentReferer = REFERER.NORMAL;


    public static Class getStartClass() {
        return sStartClass;
    }

    public static void setStartClass(Class cls) {
        sStartClass = cls;

    }

    public static void resetStartClass() {
        sStartClass = null;
    }

    public static REFERER getReferer() {
        return sCurentReferer;
    }

    public static void setReferer(REFERER mReferer) {
        sCurentReferer = mReferer;
    }

    public static void resetReferer() {
        sCurentReferer = REFERER.NORMAL;
    }
}

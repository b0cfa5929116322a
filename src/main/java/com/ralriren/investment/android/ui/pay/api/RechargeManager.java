/*
 * Holds process-wide static state for the recharge flow: the class of the activity that started
 * it, and the referer, which starts as NORMAL. RechargeApi sets both values; the reset methods
 * restore them to null and NORMAL. The private constructor keeps the class from being
 * instantiated.
 */
package com.ralriren.investment.android.ui.pay.api;

public final class RechargeManager {

    /**
     * Null until setStartClass is called, and null again after resetStartClass.
     */
    private static Class sStartClass;
    private static REFERER sCurentReferer = REFERER.NORMAL;

    /** Key for the start class */
    public static final String BUNDLE_KEY_START_CLASS = "start_class";

    public enum REFERER {
        NORMAL,
        /**
         * Callers pass BID through executeRecharge; any caller that passes no referer gets NORMAL.
         */
        BID
    }

    private RechargeManager () {}

    /**
     * Get start class
     */
    public static Class getStartClass () {
        return sStartClass;
    }

    /**
     * Set start class
     */
    public static void setStartClass (Class startClass) {
        sStartClass = startClass;
    }

    /**
     * Reset start class
     */
    public static void resetStartClass () {
        sStartClass = null;
    }

    /**
     * Get referer
     */
    public static REFERER getReferer () {
        return sCurentReferer;
    }

    /**
     * Set referer
     */
    public static void setReferer (REFERER referer) {
        sCurentReferer = referer;
    }

    /**
     * Reset referer
     */
    public static void resetReferer () {
        sCurentReferer = REFERER.NORMAL;
    }
}

/*
 * Reports the active connection's type and sorts a mobile network type into a generation.
 * getConnectedType asks ConnectivityManager, getNetworkClass maps a TelephonyManager network type
 * to a NETWORK_CLASS constant, and is3g4g tests such a class. The methods share no state, so a
 * caller chains them: a network type goes to getNetworkClass, and its result goes to is3g4g.
 */
package com.ralriren.investment.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection type and mobile network generation, for deciding what may be downloaded.
 */
public final class NetworkUtil {
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;
    /**
     * Returned by getConnectedType when nothing is connected.
     */
    public static final int TYPE_NONE = -1;

    private NetworkUtil() {
    }

    /**
     * The ConnectivityManager.TYPE_* of the active, connected network, or TYPE_NONE.
     */
    public static int getConnectedType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is present but not yet connected
        // all end at TYPE_NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        return TYPE_NONE;
    }

    /**
     * Maps a TelephonyManager.NETWORK_TYPE_* to its generation.
     */
    public static int getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                // 5G is fast enough to count with 4G.
                return NETWORK_CLASS_4_G;
            // Any type not listed, NETWORK_TYPE_UNKNOWN included, becomes NETWORK_CLASS_UNKNOWN,
            // which is3g4g counts as neither 3G nor 4G.
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * Expects a class from getNetworkClass, not a raw network type: NETWORK_TYPE_UMTS is 3, so
     * passing it directly would match NETWORK_CLASS_4_G.
     */
    public static boolean is3g4g(int networkClass) {
        return networkClass == NETWORK_CLASS_3_G || networkClass == NETWORK_CLASS_4_G;
    }
}

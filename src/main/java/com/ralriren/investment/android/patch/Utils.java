/*
 * Decides whether a remote version is newer than a local one, either as dot-separated numeric
 * strings compared segment by segment or as plain integers.
 */
package com.ralriren.investment.android.patch;

import android.text.TextUtils;

public final class Utils {

    private Utils() {
    }

    public static boolean hasNewVersion(String localV, String remoteV) {
        boolean result = false;
        // A null or empty remote version counts as "1".
        if (TextUtils.isEmpty(remoteV)) {
            remoteV = "1";
        }
        String[] localVsplit = localV.split("\\.");
        String[] remoteVsplit = remoteV.split("\\.");
        int len = localVsplit.length > remoteVsplit.length ? remoteVsplit.length : localVsplit.length;
        for (int i = 0; i < len; i++) {
            // Segments are parsed with Integer.parseInt, so a non-numeric part throws
            // NumberFormatException; the first segment that differs decides the result.
            if (Integer.parseInt(localVsplit[i]) > Integer.parseInt(remoteVsplit[i])) {
                return false;
            } else if (Integer.parseInt(localVsplit[i]) < Integer.parseInt(remoteVsplit[i])) {
                return true;
            }
        }

        // When all shared segments are equal, only extra non-zero remote segments mean newer:
        // "1.2" against "1.2.1" gives true, while "1.2" against "1.2.0", or any longer local
        // version, gives false.
        if (localVsplit.length != remoteVsplit.length) {
            if (localVsplit.length < remoteVsplit.length) {
                for (int i = localVsplit.length; i < remoteVsplit.length; i++) {
                    if (Integer.parseInt(remoteVsplit[i]) > 0) {
                        return true;
                    }
                }

            } else {
                for (int i = remoteVsplit.length; i < localVsplit.length; i++) {
                    if (Integer.parseInt(localVsplit[i]) > 0) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static boolean hasNewVersion(int localV, int remoteV) {
        return remoteV > localV;
    }

}

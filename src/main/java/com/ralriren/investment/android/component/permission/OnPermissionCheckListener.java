/*
 * Callbacks for a permission check, one for each outcome, plus a factory for the hint dialog built
 * from a message.
 */
package com.ralriren.investment.android.component.permission;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

public interface OnPermissionCheckListener {
    void onPermissionGranted(Activity activity, String permission);

    void onPermissionDenied(Activity activity, String permission);

    AlertDialog makeHintDialog(Activity activity, String message);
}

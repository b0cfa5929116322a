/*
 * Dialog button handler that opens the system app-details settings screen for the activity's own
 * package, whichever button was pressed. The activity given to the constructor is kept both to
 * launch the screen and to supply the package name.
 */
package com.ralriren.investment.android.component.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class OnSetPermissionClickListener implements DialogInterface.OnClickListener {

    private Activity mActivity;

    public OnSetPermissionClickListener(Activity activity) {
        mActivity = activity;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "package" scheme URI built from the package name selects this app's own settings
        // page.
        mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null)));
    }
}

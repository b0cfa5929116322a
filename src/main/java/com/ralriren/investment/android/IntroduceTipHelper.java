/*
 * Shows an IntroduceTipDialog with a title and message through the given activity's fragment
 * manager; the second overload first resolves the title from a string resource.
 */
package com.ralriren.investment.android;

import android.app.Activity;

import com.ralriren.investment.android.widget.refresh.IntroduceTipDialog;

public class IntroduceTipHelper {

    public static void showInfo(Activity context, String title, String message){
        IntroduceTipDialog d = IntroduceTipDialog.newInstances();
        d.setDialogInfo(title, message);
        d.show(context.getFragmentManager(), "");
    }

    public static void showInfo(Activity context, int titleResId, String message){
        showInfo(context, context.getString(titleResId), message);
    }

}

/*
 * Shows a titled message in an IntroduceTipDialog on the activity's support fragment manager; the
 * second overload first resolves the title from a string resource.
 */
package com.ralriren.investment.android.utils;

import android.support.v4.app.FragmentActivity;

import com.ralriren.investment.android.widget.IntroduceTipDialog;

/**
 * 操作提示信息框的辅助类
 */
public final class IntroduceTipHelper {
    private IntroduceTipHelper() {
        // for not to be instantiate
    }

    public static void showInfo(FragmentActivity context, String titleStr, String messageStr) {
        IntroduceTipDialog introduceTipDialog = IntroduceTipDialog.newInstances();
        introduceTipDialog.setDialogInfo(titleStr, messageStr);
        // The empty tag means the dialog cannot later be found by a meaningful tag.
        introduceTipDialog.show(context.getSupportFragmentManager(), "");
    }

    public static void showInfo(FragmentActivity context, int titleId, String messageStr) {
        showInfo(context, context.getString(titleId), messageStr);
    }
}

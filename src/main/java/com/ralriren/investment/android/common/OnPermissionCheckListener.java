package com.ralriren.investment.android.common;

import android.app.Activity;
import android.app.AlertDialog;

public interface OnPermissionCheckListener {

    /**
     * 某项权限已开启
     *
     * @param activity   调用此监听器的 Activity
     * @param permission 字符串，某项权限
     */
    void onPermissionGranted(Activity activity, String permission);

    /**
     * 某项权限被拒绝
     *
     * @param activity   调用此监听器的 Activity
     * @param permission 字符串，某项权限
     */
    void onPermissionDenied(Activity activity, String permission);

    /**
     * 返回用户需要提示的对话框
     *
     * @param activity   当前的 activity
     * @param permission 用户所需权限
     * @return 自定义提示对话框
     */
    AlertDialog makeHintDialog(Activity activity, String permission);
}

package com.ralriren.investment.android.common;

public interface PermissionCheck {
    /**
     * 申请权限并处理申请结果
     *
     * @param requestCode 请求码
     * @param permission  所需权限名
     */
    void permissionRequestAndResponse(int requestCode, String permission);
}

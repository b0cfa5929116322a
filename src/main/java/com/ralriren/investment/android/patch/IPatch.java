package com.ralriren.investment.android.patch;

/**
 * 热修复接口，在线查询和下载补丁。
 */
public interface IPatch {
    /**
     * 查询补丁
     * @param appInfo 应用信息
     *
     */
    void queryPatch(AppInfo appInfo);

    /**
     * 下载补丁
     * @param patch 补丁信息
     * @param dir 补丁存放目录
     */
    void downloadPatch(Patch patch, String dir);
}

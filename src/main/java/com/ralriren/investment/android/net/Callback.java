package com.ralriren.investment.android.net;

import java.io.IOException;

/**
 * Http响应处理
 *
 */
public interface Callback<T> {
    /**
     * 成功时回调
     *
     * @param response 网络响应
     * @throws IOException IO异常
     */
    void onResponse(NetResponse<T> response) throws IOException;

    /**
     * 操作失败时回调
     *
     * @param e 请求异常
     */
    void onFailure(IOException e);

    /**
     * 取消时回调
     *
     */
    void onCancel();

    /**
     * 操作失败时回调
     *
     * @param response 网络响应
     * @throws IOException IO异常
     */
    void onError(NetResponse<T> response) throws IOException;
}

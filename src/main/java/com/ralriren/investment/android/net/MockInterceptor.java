/*
 * OkHttp interceptor that passes every request on unchanged and returns the chain's response as
 * is.
 */
package com.ralriren.investment.android.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 测试用拦截器，目前直接转发请求
 *
 */
public class MockInterceptor implements Interceptor {

    public MockInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}

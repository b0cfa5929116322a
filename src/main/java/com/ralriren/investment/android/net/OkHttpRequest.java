package com.ralriren.investment.android.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the app's shared OkHttp client (used for downloads). Its interceptor sends every request
 * to RequestHelper.mapUrl's address, so it follows SydApp.sHost as the Volley queue does.
 */
public class OkHttpRequest {

    static OkHttpClient sClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String url = request.url().toString();
                    String mapped = RequestHelper.mapUrl(url);
                    if (!mapped.equals(url)) {
                        request = request.newBuilder().url(mapped).build();
                    }
                    return chain.proceed(request);
                }
            })
            .addInterceptor(new MockInterceptor())
            .build();
}

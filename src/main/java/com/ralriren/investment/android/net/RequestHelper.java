package com.ralriren.investment.android.net;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.Url;

import okhttp3.HttpUrl;

/**
 * Builds the app's requests (POST unless "GET" is asked for) and cancels them by tag.
 */
public class RequestHelper {

    public static <T> NetRequest<T> getRequest(String url, TypeReference<T> type, SimpleCallback<T> callback) {
        return getRequest(url, "POST", type, callback);
    }

    public static <T> NetRequest<T> getRequest(String url, String method, TypeReference<T> type,
                                               SimpleCallback<T> callback) {
        int volleyMethod = "GET".equalsIgnoreCase(method) ? Request.Method.GET : Request.Method.POST;
        return new NetRequest<T>(volleyMethod, url, type, callback);
    }

    public static void cancel(Object tag) {
        SydApp.sRequestQueue.cancelAll(tag);
    }

    /**
     * When SydApp.sHost has been pointed away from Url.HOST_FOX, moves url onto sHost's scheme,
     * host and port, keeping its path and query: with sHost "http://127.0.0.1:8080/app/",
     * "https://help.example/text/a.htm" becomes "http://127.0.0.1:8080/text/a.htm". Otherwise, or
     * for a url that is not http(s), url comes back unchanged.
     */
    public static String mapUrl(String url) {
        HttpUrl host = HttpUrl.parse(SydApp.sHost);
        HttpUrl target = HttpUrl.parse(url);
        if (Url.HOST_FOX.equals(SydApp.sHost) || host == null || target == null) {
            return url;
        }
        return target.newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build().toString();
    }
}

package com.ralriren.investment.android.common;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;

/**
 * The old code's name for net.FastJsonRequest. A null TypeReference parses the reply as a
 * JSONObject (the old code passes null with SydVolleyResponseListener).
 */
public class FastJsonRequest<T> extends com.ralriren.investment.android.net.FastJsonRequest<T> {

    public FastJsonRequest(String url, TypeReference<T> typeReference, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        this(Method.POST, url, typeReference, listener, errorListener);
    }

    @SuppressWarnings("unchecked")
    public FastJsonRequest(int method, String url, TypeReference<T> typeReference, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, typeReference != null ? typeReference
                : (TypeReference<T>) (TypeReference) new TypeReference<JSONObject>() {}, listener, errorListener);
    }
}

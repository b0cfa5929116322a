/*
 * Collects the method, URL, result type, callback, parameters and tag for one call; the builder
 * methods return this so they chain before enqueue. enqueue builds a FastJsonRequest from these
 * fields and adapts its Volley outcomes to the Callback. A parsed body becomes a NetResponse, an
 * HTTP error status becomes onError, and anything else becomes onFailure.
 */
package com.ralriren.investment.android.net;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A request made by RequestHelper. It is sent as a FastJsonRequest, so it carries the same headers,
 * user info, x-auth-token and parse fallback, plus the parameters added here. The body is parsed
 * into the TypeReference's type; a String type gets the page text as it is.
 */
public class NetRequest<T> {

    private final int mMethod;
    private final String mUrl;
    private final TypeReference<T> mType;
    private final Callback<T> mCallback;
    /**
     * Keyed by name, so adding the same key twice keeps the last value, and a null value is stored
     * as null.
     */
    private final Map<String, String> mParams = new HashMap<String, String>();
    private boolean mUserInfo = true;
    private Object mTag;

    /**
     * Package-private, so instances come from RequestHelper, which picks the Volley method.
     */
    NetRequest(int method, String url, TypeReference<T> type, Callback<T> callback) {
        mMethod = method;
        mUrl = url;
        mType = type;
        mCallback = callback;
    }

    public NetRequest<T> addParameter(String key, Object value) {
        mParams.put(key, value == null ? null : value.toString());
        return this;
    }

    public NetRequest<T> addParameters(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    /**
     * For public calls: uid and sydaccesstoken go out neither as headers nor in the body.
     */
    public NetRequest<T> noUserInfo() {
        mUserInfo = false;
        return this;
    }

    /**
     * Tag that RequestHelper.cancel matches.
     */
    public NetRequest<T> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public void enqueue() {
        // Each call builds and queues a fresh request, so calling enqueue twice sends the call
        // twice.
        FastJsonRequest<T> request = new FastJsonRequest<T>(mMethod, mUrl, mType, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                try {
                    // The code passed on is always 200, whatever status the server returned. If
                    // the callback throws an IOException, it goes to onFailure.
                    mCallback.onResponse(new NetResponse<T>(HttpURLConnection.HTTP_OK, response));
                } catch (IOException e) {
                    mCallback.onFailure(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A reply with a status becomes onError with that code and a null body. A
                    // VolleyError with no network response becomes onFailure.
                    if (error.networkResponse != null) {
                        mCallback.onError(new NetResponse<T>(error.networkResponse.statusCode, null));
                    } else {
                        mCallback.onFailure(new IOException(error));
                    }
                } catch (IOException e) {
                    mCallback.onFailure(e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if (!mUserInfo) {
                    headers.remove("uid");
                    headers.remove("sydaccesstoken");
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // With user info, the base parameters come first and mParams overwrite any shared
                // key. Without it, only mParams are sent.
                Map<String, String> params = mUserInfo ? super.getParams() : new HashMap<String, String>();
                params.putAll(mParams);
                return params;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                // The base parse runs first so its cache entry can be reused. For a String type,
                // its result is then replaced by the raw body decoded as UTF-8.
                Response<T> result = super.parseNetworkResponse(response);
                if (mType.getType() == String.class) {
                    return Response.success((T) new String(response.data, Charset.forName("UTF-8")), result.cacheEntry);
                }
                return result;
            }
        };
        // The tag is set before queueing so RequestHelper.cancel can match this request.
        request.setTag(mTag);
        request.enqueue();
    }
}

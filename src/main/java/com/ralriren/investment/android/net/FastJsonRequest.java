/*
 * Sends Volley requests, POST unless another method is given, and parses the UTF-8 response body
 * with fastjson into the type held by a TypeReference. Each request carries app, device and user
 * headers, plus form params with the user id, token and "from". An x-auth-token sent back by the
 * server is saved in parseNetworkResponse, and getHeaders attaches it to later requests. A body
 * that fails to parse still reaches the success listener, as an error-shaped JSONObject, an empty
 * JSONArray or an HttpResult carrying a negative errorCode. Volley errors pass through
 * SydResponseErrorListener before reaching the caller's listener.
 */
package com.ralriren.investment.android.net;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.utils.CustomInfoHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.Md5Util;
import com.ralriren.investment.android.utils.ToastBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FastJsonRequest<T> extends Request<T> {
    private static final String TAG = FastJsonRequest.class.getSimpleName();

    /**
     * These negative codes are written into the substitute results built when parsing fails, so
     * listeners can tell a local parse failure from a server errorCode.
     */
    private static final int PARSE_ERROR_UNKNOWN = -10000;// 未知错误
    private static final int PARSE_ERROR_JSON_OBJECT = -10001;// JSON-对象-解析错误
    private static final int PARSE_ERROR_JSON_ARRAY = -10002;// JSON-数组-解析错误
    private static final int PARSE_ERROR_HTTP_RESULT = -10009;// HTTPRESULT-解析错误
    private static final int PARSE_ERROR_UNKNOWN_PARAMETERIZED_TYPE = -10101;// 未知泛型

    private final Response.Listener<T> mListener;
    private final TypeReference<T> mType;
    private String mUrl;
    /**
     * Optional extra headers from the caller; they are merged last, so they override the defaults
     * that have the same key.
     */
    private Map<String, String> mHeaders;

    /**
     * Bound to the main looper because getBody runs on a Volley worker thread, and the toast in
     * checkParamsIsNull must be shown on the UI thread.
     */
    private Handler mHandler = new Handler(GeneralInfoHelper.getContext().getMainLooper());

    public FastJsonRequest(String url, TypeReference<T> typeReference, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, typeReference, listener, errorListener);
    }

    public FastJsonRequest(int method, String url, TypeReference<T> typeReference, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, typeReference, null, listener, errorListener);
    }

    public FastJsonRequest(int method, String url, TypeReference<T> typeReference, Map<String,String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The caller's error listener is wrapped, so every Volley error first goes through
        // SydResponseErrorListener.
        super(method, url, new SydResponseErrorListener(url, errorListener));
        mType = typeReference;
        mListener = listener;
        mUrl = url;
        mHeaders = headers;
        setShouldCache(false);
        // 30-second timeout with zero retries, so a failed request is never sent a second time.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String,String> headers = new HashMap();
        URI uri = URI.create(getUrl());
        headers.put("user-agent",
                "Android/" + GeneralInfoHelper.getVersionName() + " (" + GeneralInfoHelper.getPackageName() + ";" +
                        android.os.Build.VERSION.RELEASE + ";" + GeneralInfoHelper.getScreenWidth() + ";" +
                        GeneralInfoHelper.getScreenHeight() + ";" + android.os.Build.MANUFACTURER + ";" +
                        android.os.Build.MODEL + ";" + CustomInfoHelper.getUMengChannel() + ";" +
                        GeneralInfoHelper.getVersionCode() + ";" + Build.VERSION.SDK_INT + ")");

        // MD5 hex of a fixed prefix plus the path, so the value changes per endpoint but is the
        // same for every user and device.
        headers.put("authToken", Md5Util.md5Hex("YOUR_AUTH_TOKEN_SALT" + uri.getPath()));
        headers.put("deviceId", GeneralInfoHelper.getDeviceId());
        headers.put("version",GeneralInfoHelper.getVersionName());
        headers.put("versionCode",String.valueOf(GeneralInfoHelper.getVersionCode()));
        headers.put("umeng_channel",CustomInfoHelper.getUMengChannel());
        // This is the token saved from an earlier response's x-auth-token header; the header is
        // left out until one has been received.
        String xAuthToken = SpHelper.getXAuthToken();
        if (!TextUtils.isEmpty(xAuthToken)) {
            headers.put("x-auth-token",xAuthToken);
        }
        User user = User.getInstance();
        headers.put("uid", String.valueOf(user.getId()));
        headers.put("sydaccesstoken", user.getToken());
        headers.put("from", "android");
        // Applied last, so caller headers replace the defaults above, for example a different
        // "from".
        if (mHeaders != null) {
            headers.putAll(mHeaders);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Every request body has these three fields, and they repeat the uid, sydaccesstoken and
        // from headers.
        User user = User.getInstance();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("uid", user.getId()+"");
        params.put("sydaccesstoken", user.getToken());
        params.put("from","android");
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The params are built once here only to be checked; super.getBody calls getParams again
        // to encode the actual body.
        Map<String, String> params = getParams();
        checkParamsIsNull(params);
        return super.getBody();
    }

    /**
     * Posts one toast for each null value, so two null params show two toasts. The request is not
     * stopped and is still sent.
     */
    public void checkParamsIsNull(Map<String, String> map){
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if(entry.getValue() == null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new ToastBuilder("请求参数不合法").show();
                    }
                });
            }
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Always decoded as UTF-8, whatever charset the Content-Type header declares.
        String parsed = new String(response.data, Charset.forName("UTF-8"));
        // A non-empty token replaces the stored one; an absent or empty header keeps the previous
        // token.
        String xAuthToken = response.headers.get("x-auth-token");
        if (!TextUtils.isEmpty(xAuthToken)) {
            SpHelper.setXAuthToken(xAuthToken);
        }
        logHttp(response, parsed);

        try {
            return Response.success(JSON.parseObject(parsed,mType), HttpHeaderParser.parseCacheHeaders(response));
        }catch (RuntimeException e){
            // fall back to an empty/error result of the expected type
            int errorCode = PARSE_ERROR_UNKNOWN;
            // Compares Type identity, so this matches only a TypeReference declared exactly as
            // JSONObject.
            if (mType.getType() == JSONObject.class) {
                errorCode = PARSE_ERROR_JSON_OBJECT;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errorCode", errorCode);
                jsonObject.put("errorMessage", "数据解析错误");
                parsed = jsonObject.toJSONString();
            }else if (mType.getType() == JSONArray.class) {
                errorCode = PARSE_ERROR_JSON_ARRAY;
                List list = new ArrayList();
                parsed = JSON.toJSONString(list);
            } else if (mType.getType() instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) mType.getType();
                if (parameterizedType.getRawType() == HttpResult.class) {
                    errorCode = PARSE_ERROR_HTTP_RESULT;
                    HttpResult result = new HttpResult();
                    result.setErrorMessage("数据解析错误");
                    result.setErrorCode(errorCode);
                    parsed = JSON.toJSONString(result);
                }
            } else {
                // Any other target type gets an empty string as its substitute body.
                parsed = "";
            }
            // The substitute is parsed through the same TypeReference, so the listener gets a T,
            // for example a JSONObject with errorCode -10001 and errorMessage "数据解析错误".
            return Response.success(JSON.parseObject(parsed,mType), HttpHeaderParser.parseCacheHeaders(response));
        }

    }

    @Override
    public FastJsonRequest<T> setRetryPolicy(RetryPolicy retryPolicy) {
        super.setRetryPolicy(retryPolicy);
        return this;
    }

    /**
     * Adds to the app-wide queue and returns this request, so the caller keeps a handle to it.
     */
    public FastJsonRequest<T> enqueue() {
        SydApp.sRequestQueue.add(this);
        return this;
    }

    private void logHttp(NetworkResponse response, String parsed) {
    }

    /**
     * Logs the name, then each entry between ">>>>" and "<<<<" markers. For a null map, only the
     * name line is logged.
     */
    private void logMap(String name, Map<String, String> map) {
        Log.d(TAG, name + ": ");
        if (map != null) {
            Log.d(TAG, ">>>>");
            Set<Map.Entry<String, String>> set = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                Log.d(TAG, entry.getKey() + ": " + entry.getValue());
            }
            Log.d(TAG, "<<<<");
        }
    }

    /**
     * Only GET and POST are named; any other method gives "".
     */
    private String methodToString(int method) {
        String result = "";
        switch (method) {
            case Method.GET:
                result = "GET";
                break;
            case Method.POST:
                result = "POST";
                break;
        }
        return result;
    }
}

/*
 * Wraps one request's URL and the caller's error listener. Each Volley error goes through
 * logNetworkResponse first and is then forwarded, unless the caller gave no listener.
 */
package com.ralriren.investment.android.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SydResponseErrorListener implements Response.ErrorListener {
    private final static String TAG = SydResponseErrorListener.class.getSimpleName();

    private String mUrl;
    private Response.ErrorListener mErrorListener;

    public SydResponseErrorListener(String url, Response.ErrorListener errorListener) {
        mUrl = url;
        mErrorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The logging step runs before forwarding, so it sees the error even when mErrorListener
        // is null.
        logNetworkResponse(volleyError);
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(volleyError);
        }
    }

    private void logNetworkResponse(VolleyError volleyError) {
    }

}

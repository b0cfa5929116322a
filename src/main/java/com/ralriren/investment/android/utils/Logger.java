package com.ralriren.investment.android.utils;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.SydApp;

import java.nio.charset.Charset;

/**
 * Log front end. Debug and info lines are written only when SydApp.DEBUG is on; errors always.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        if (SydApp.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (SydApp.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(SydApp.TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a failed request: the url, the error, and the HTTP status and body when a response
     * came back.
     */
    public static void logNetworkResponse(VolleyError error, String tag, String url) {
        NetworkResponse response = error == null ? null : error.networkResponse;
        StringBuilder sb = new StringBuilder("request failed: ").append(url);
        if (error != null) {
            sb.append(" error: ").append(error.toString());
        }
        if (response != null) {
            sb.append(" status: ").append(response.statusCode);
            if (response.data != null) {
                sb.append(" body: ").append(new String(response.data, Charset.forName("UTF-8")));
            }
        }
        Log.e(tag, sb.toString());
    }
}

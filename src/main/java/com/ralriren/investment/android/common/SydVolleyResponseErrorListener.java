package com.ralriren.investment.android.common;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.SydApp;

/**
 * Error listener of the old screens: logs the failed url under the caller's tag (debug builds)
 * and passes the error on unless the activity has finished.
 */
public abstract class SydVolleyResponseErrorListener implements Response.ErrorListener {

    private final Activity mActivity;
    private final String mTag;
    private final String mUrl;

    public SydVolleyResponseErrorListener(Activity activity, String tag, String url) {
        mActivity = activity;
        mTag = tag;
        mUrl = url;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (SydApp.DEBUG) {
            Log.d(mTag, mUrl + ": " + volleyError);
        }
        if (!mActivity.isFinishing()) {
            onResponseFail(volleyError);
        }
    }

    public abstract void onResponseFail(VolleyError volleyError);
}

package com.ralriren.investment.android.common;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

/**
 * JSONObject listener of the old screens. Sends the same 302/699 broadcasts as
 * SydJsonResponseListener before the subclass sees the reply; a reply arriving after the activity
 * has finished is dropped.
 */
public abstract class SydVolleyResponseListener implements Response.Listener<JSONObject> {

    private final Activity mActivity;

    public SydVolleyResponseListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        int errorCode = response.getIntValue("errorCode");
        if (errorCode == 302) {
            mActivity.sendBroadcast(new Intent("APP_NEED_LOGIN"));
        } else if (errorCode == 699) {
            mActivity.sendBroadcast(new Intent("APP_SYS_DIE"));
        }
        if (!mActivity.isFinishing()) {
            onSuccessfulResponse(response);
        }
    }

    public abstract void onSuccessfulResponse(JSONObject response);
}

/*
 * Volley listener for raw fastjson responses that first reads the integer errorCode field. It
 * broadcasts an APP_NEED_LOGIN intent for 302 or APP_SYS_DIE for 699, then always hands the object
 * and code to onSuccessfulResponse, so subclasses still run on those codes.
 */
package com.ralriren.investment.android.common;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.ralriren.investment.android.SydApp;

/**
 * 此监听器封装了失败，成功也就剩下一部分了.
 */

public abstract class SydJsonResponseListener implements Response.Listener<JSONObject> {

    @Override
    public void onResponse(JSONObject jsonObject) {
        int errorCode = jsonObject.getIntValue("errorCode");

        if (errorCode == 302) {
            SydApp.getContext().sendBroadcast(new Intent(String.valueOf("APP_NEED_LOGIN")));
        } else if (errorCode == 699) {
            SydApp.getContext().sendBroadcast(new Intent(String.valueOf("APP_SYS_DIE")));
        }

        onSuccessfulResponse(jsonObject, errorCode);
    }

    public abstract void onSuccessfulResponse(JSONObject jsonObject, int errorCode);
}
